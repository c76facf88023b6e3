/*
 * Base Runnable carrying one Event; run does nothing here, and subclasses supply the work. The
 * getters tolerate a null event, returning an empty name and a null value.
 */
package com.telrodor.gamebooster.eventbus;

public class EventTask implements Runnable
{
    protected Event event = null;

    public EventTask(Event event)
    {
        this.event = event;
    }

    public void run()
    {

    }

    public String getEventName()
    {
        return event != null ? event.getName() : "";
    }

    public Object getEventValue()
    {
        return event!= null ? event.getValue() : null;
    }
}
