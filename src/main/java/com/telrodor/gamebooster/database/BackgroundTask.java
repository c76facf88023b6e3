/*
 * Runs one unit of work on a minimum-priority StoppableThread and reports results through an
 * EventPoster. start stores the callback and launches a new thread over the runnable built in the
 * constructor. Subclasses override runTask and call notifyResult with a key and value. The
 * cancelled and finished flags are shared with the worker and with callers: starting clears both,
 * stopThread sets both, and waitForResult polls cancelled. state holds an int that subclasses map
 * back to their own request enum by ordinal.
 */
package com.telrodor.gamebooster.database;

import com.telrodor.gamebooster.eventbus.EventPoster;

public class BackgroundTask {
    private EventPoster callback = null;
    private StoppableThread thread = null;
    private Runnable runnable = null;
    private boolean started = false;
    private boolean cancelled = true;
    /**
     * Starts true, so a task that has never run counts as finished and owners that gate on
     * isFinished can start it the first time.
     */
    boolean finished = true;
    private int state = -1;

    public BackgroundTask(int state) {
        this.state = state;
        this.runnable = new CompleteTask(this);
    }

    public boolean start(EventPoster resultCallback) {
        // Set before the thread starts, so a fast task cannot post its result to no callback.
        this.callback = resultCallback;
        return this.startThread();
    }

    /**
     * Empty here; subclasses put their work in this method.
     */
    public void runTask() {
    }

    public void stop() {
        this.stopThread();
    }

    /**
     * Polls every pollMillis until the thread ends, is interrupted, the task is cancelled or
     * maxMillis pass. Returns true only when the wait ran out while the task was still live. With
     * maxMillis 100 and pollMillis 30 it sleeps four times and reaches 120. A pollMillis of zero
     * never advances time.
     */
    public boolean waitForResult(int maxMillis, int pollMillis) {
        int time = 0;

        while(this.thread != null && this.thread.isAlive() && !this.thread.isInterrupted() && !this.cancelled && maxMillis > time) {
            try {
                Thread.sleep(pollMillis);
                time += pollMillis;
            } catch (InterruptedException e) {
                e.printStackTrace();
                this.cancelled = true;
                this.finished = true;
            }
        }

        return this.thread != null && this.thread.isAlive() && !this.thread.isInterrupted() && !this.cancelled && maxMillis <= time;
    }

    // Waits for the worker thread to end, asking it to stop once 250 ms have passed
    public boolean stopThread() {
        boolean ret = false;
        int time = 0;
        this.cancelled = true;

        while(this.thread != null && this.thread.isAlive()) {
            try {
                Thread.sleep(25L);
                time += 25;
                if(time >= 250) {
                    this.thread.requestStop();
                    if(this.thread.consumeStopRequest()) {
                        throw new InterruptedException();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Becomes true once any wait happened, so the result says whether a live thread had to
            // be waited for.
            ret = true;
        }

        this.finished = true;
        return ret;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isFinished() {
        return this.finished;
    }

    protected int getState() {
        return this.state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected void notifyResult(String key, Object returnVal) {
        if(this.callback != null) {
            if(this.callback != null) {
                this.callback.postValue(key, returnVal);
            }
        }
    }

    private boolean startThread() {
        boolean ret = false;
        if(!this.started) {
            this.started = true;
            // A thread left from an earlier start is waited for before it is replaced.
            if(this.thread != null) {
                this.stopThread();
            }

            this.thread = new StoppableThread(this.runnable);
            this.cancelled = false;
            this.finished = false;
            this.thread.setPriority(Thread.MIN_PRIORITY);
            this.thread.start();
            this.started = false;
            ret = true;
        }

        return ret;
    }
}
