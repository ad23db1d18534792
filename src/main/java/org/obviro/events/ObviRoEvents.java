/*
 * Serializable settings event made of a type string and an event string, with constants for the
 * settings areas and for the save and reset actions. The static notify method fills a new instance
 * and passes it to ObviRoEventsProducer, which calls every listener registered for that type
 * before returning.
 */
package org.obviro.events;

import java.io.Serializable;

/**
 * Dispatch matches on the type only. The event string, such as SAVE_SETTINGS or RESET_SETTINGS, is
 * passed along for the listener to inspect. The type is stored in _obviRoEventType and the event
 * in _obviRoEvent.
 */
public class ObviRoEvents implements Serializable
{
    private static final long serialVersionUID = 2L;

    /**
     * Both strings are stored as given; a null type reaches no listener, while a non-null one
     * reaches each listener whose type string is equal.
     */
    public static void notifyObviRoEventsListeners(String obviRoEventType, String obviRoEvent)
    {
        ObviRoEvents obviRoEvents = new ObviRoEvents();
        obviRoEvents.setObviRoEventType(obviRoEventType);
        obviRoEvents.setObviRoEvent(obviRoEvent);

        ObviRoEventsProducer.notifyObviRoEventsListeners(obviRoEvents);
    }

    /**
     * TRIMS_SETTINGS and TRIM_SETTINGS are distinct strings, so a listener for one never receives
     * events of the other.
     */
    public static final String OBVIRO_EVENT_TYPE_UI_SETTINGS = "UI_SETTINGS";
    public static final String OBVIRO_EVENT_TYPE_THROTTLE_SETTINGS = "THROTTLE_SETTINGS";
    public static final String OBVIRO_EVENT_TYPE_TRIMS_SETTINGS = "TRIMS_SETTINGS";
    public static final String OBVIRO_EVENT_TYPE_CYCLICS_SETTINGS = "CYCLICS_SETTINGS";
    public static final String OBVIRO_EVENT_TYPE_SOCKET_SETTINGS = "SOCKET_SETTINGS";
    public static final String OBVIRO_EVENT_TYPE_TRIM_SETTINGS = "TRIM_SETTINGS";

    /**
     * These values travel alongside a type and are never used as dispatch keys.
     */
    public static final String OBVIRO_EVENT_SAVE_SETTINGS = "SAVE_SETTINGS";
    public static final String OBVIRO_EVENT_RESET_SETTINGS = "RESET_SETTINGS";

    private String _obviRoEvent;
    private String _obviRoEventType;

    public String getObviRoEventType()
    {
        return _obviRoEventType;
    }

    public void setObviRoEventType(String obviRoEventType)
    {
        this._obviRoEventType = obviRoEventType;
    }

    public String getObviRoEvent()
    {
        return _obviRoEvent;
    }

    public void setObviRoEvent(String obviRoEvent)
    {
        this._obviRoEvent = obviRoEvent;
    }
}
