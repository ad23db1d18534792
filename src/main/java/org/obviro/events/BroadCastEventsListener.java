/*
 * Base listener for broadcast events, keyed by the action string given to its constructor. It also
 * holds the static helper that builds a BroadCastEvents from an action and content and dispatches
 * it. The callback is empty, so only an overriding subclass reacts.
 */
package org.obviro.events;

public class BroadCastEventsListener implements I_BroadCastEvents
{
    private String _eventAction;
    /**
     * The producer never reads this field; delivered content arrives in the BroadCastEvents
     * argument.
     */
    private String _eventActionContent;

    @Override
    public void broadCastEventFired(BroadCastEvents broadCastEvents)
    {
    }

    /**
     * Delivery is synchronous, so every matching listener has run when this returns.
     */
    public static void notifyBroadCastEventsListeners(String eventAction, String eventActionContent)
    {
        BroadCastEvents broadCastEvents = new BroadCastEvents();
        broadCastEvents.setEventAction(eventAction);
        broadCastEvents.setEventActionContent(eventActionContent);

        BroadCastEventsProducer.notifyBroadCastEventsListeners(broadCastEvents);
    }

    public BroadCastEventsListener(String eventId)
    {
        this.setEventAction(eventId);
    }

    //*** attributes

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
