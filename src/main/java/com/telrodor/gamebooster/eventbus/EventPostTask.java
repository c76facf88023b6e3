/*
 * Runnable that EventPoster queues on its Handler; when it runs, it passes the wrapped event's
 * name and value back to the poster's handleEvent.
 */
package com.telrodor.gamebooster.eventbus;

public class EventPostTask extends EventTask
{
    final EventPoster poster;

    public EventPostTask(EventPoster poster, Event event)
    {
        super(event);
        this.poster = poster;
    }

    public void run()
    {
        poster.handleEvent(getEventName(), getEventValue());
    }
}
