/*
 * Immutable pair of an event name and an optional payload. Both default to an empty string, so
 * getValue returns null only when null was passed in.
 */
package com.telrodor.gamebooster.eventbus;

public class Event
{
    private String name = "";

    private Object value = "";

    public Event()
    {

    }

    public Event(String name)
    {
        this.name = name;
    }

    public Event(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

}
