/*
 * Base listener for settings events, keyed by the type string passed to its constructor; the
 * callback is empty, so only an overriding subclass reacts to deliveries.
 */
package org.obviro.events;

public class ObviRoEventsListener implements I_ObviRoEvents
{
    private String _obviRoEventType;

    @Override
    public void obviRoEventFired(ObviRoEvents obviRoEvents)
    {
    }

    public ObviRoEventsListener(String eventId)
    {
        this.setObviRoEventType(eventId);
    }

    //*** attributes

    public String getObviRoEventType()
    {
        return _obviRoEventType;
    }

    public void setObviRoEventType(String obviRoEventType)
    {
        this._obviRoEventType = obviRoEventType;
    }
}
