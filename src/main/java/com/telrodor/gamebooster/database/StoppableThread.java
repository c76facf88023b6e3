package com.telrodor.gamebooster.database;

public class StoppableThread extends Thread
{
    private volatile boolean stopRequested = false;

    public StoppableThread(Runnable runnable)
    {
        super(runnable);
    }

    public void requestStop()
    {
        stopRequested = true;
        // Interrupting also wakes the thread from sleep or wait.
        interrupt();
    }

    // Reports a pending stop request or interruption and clears the request flag
    public boolean consumeStopRequest()
    {
        boolean request = stopRequested;
        if (stopRequested)
            stopRequested = false;
        // The interrupt status is only read, not cleared, so once interrupted this keeps returning
        // true.
        return isInterrupted() || request;
    }
}
