/*
 * Static registry of broadcast listeners with action-based dispatch. Registration is synchronized
 * on the class, and notify iterates a copy-on-write snapshot without locking, so listeners added
 * or removed during delivery affect only later events.
 */
package org.obviro.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BroadCastEventsProducer
{
    private static List<BroadCastEventsListener> _broadCastEventsListeners = new CopyOnWriteArrayList<BroadCastEventsListener>();

    /**
     * Appends without a duplicate check, so a listener registered twice receives each event twice.
     */
    public static synchronized void addBroadCastEventsListener(BroadCastEventsListener aBroadCastEventsListener)
    {
        _broadCastEventsListeners.add(aBroadCastEventsListener);
    }

    /**
     * BroadCastEventsListener does not override equals, so removal matches by identity and takes
     * out one occurrence.
     */
    public static synchronized void removeBroadCastEventsListener(BroadCastEventsListener aBroadCastEventsListener)
    {
        if(_broadCastEventsListeners.contains(aBroadCastEventsListener))
        {
            _broadCastEventsListeners.remove(aBroadCastEventsListener);
        }
    }

    public static synchronized void removeBroadCastEventsListeners()
    {
        _broadCastEventsListeners.clear();
    }

    public static void notifyBroadCastEventsListeners(BroadCastEvents aBroadCastEvents)
    {
        String eventAction = aBroadCastEvents.getEventAction();

        for(BroadCastEventsListener aBroadCastEventsListener : _broadCastEventsListeners)
        {
            String listenerEventAction = aBroadCastEventsListener.getEventAction();

            // A listener built with a null action throws NullPointerException here, ending
            // delivery for those after it; a null event action simply matches nothing.
            if(listenerEventAction.equals(eventAction))
            {
                aBroadCastEventsListener.broadCastEventFired(aBroadCastEvents);
            }
        }
    }
}
