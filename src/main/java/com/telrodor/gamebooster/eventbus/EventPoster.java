/*
 * Delivers named events, with or without a value, to handleEvent, which subclasses override. Calls
 * made on the main thread are handled synchronously, even when disabled is set. Calls from other
 * threads are wrapped in an EventPostTask and queued on a Handler.
 */
package com.telrodor.gamebooster.eventbus;

import android.os.Handler;
import android.os.Looper;

public class EventPoster
{
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so an instance must
     * be created on a thread that has one, and queued events run on that thread.
     */
    private Handler handler = new Handler();
    private boolean disabled = false;

    public EventPoster()
    {

    }

    public void post(String name)
    {
        dispatch(new Event(name));
    }

    public void postValue(String name, Object value)
    {
        dispatch(new Event(name, value));
    }

    // Handles the event directly on the main thread, otherwise hands it over to the handler
    private void dispatch(Event event)
    {
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            handleEvent(event.getName(), event.getValue());
        }
        else if(!disabled)
        {
            handler.post(new EventPostTask(this, event));
        }
    }

    public void handleEvent(String name, Object value)
    {

    }

}
