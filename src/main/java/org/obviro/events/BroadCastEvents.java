/*
 * Serializable pair of an action string and a content string. BroadCastEventsProducer routes an
 * event only by its action, so the content reaches listeners untouched and is never compared.
 */
package org.obviro.events;

import java.io.Serializable;

public class BroadCastEvents implements Serializable
{
    private static final long serialVersionUID = 4L;

    /**
     * A listener registered with one of these strings receives events carrying the identical
     * string, since matching uses case-sensitive equals.
     */
    public static final String EVENT_ACTION_LOCATION =  "LOC";
    public static final String EVENT_ACTION_CONTENT_MOBILE =  "MOBILE";
    public static final String EVENT_ACTION_COMMAND =  "CMD";
    public static final String EVENT_ACTION_CONTENT_WIFI =  "WIFI";
    public static final String EVENT_ACTION_NETWORK =  "NETWORK";
    public static final String EVENT_ACTION_ALARM =  "ALARM";
    public static final String EVENT_ACTION_RESPONSE =  "RSP";

    private String _eventActionContent;
    private String _eventAction;

    public String getEventAction()
    {
        return _eventAction;
    }

    public void setEventAction(String eventAction)
    {
        this._eventAction = eventAction;
    }

    public String getEventActionContent()
    {
        return _eventActionContent;
    }

    public void setEventActionContent(String eventActionContent)
    {
        this._eventActionContent = eventActionContent;
    }
}
