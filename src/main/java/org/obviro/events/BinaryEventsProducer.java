/*
 * Keeps one static list of binary listeners and delivers each event to those whose type equals the
 * event's type. Add and remove are synchronized, while notify walks a copy-on-write snapshot
 * without locking, so it can run during registration and never sees a change made mid-loop.
 */
package org.obviro.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryEventsProducer
{
    private static List<BinaryEventsListener> _binaryEventsListeners = new CopyOnWriteArrayList<BinaryEventsListener>();

    /**
     * Duplicates are allowed; a listener added twice is called twice per event and needs two
     * removals.
     */
    public static synchronized void addBinaryEventsListener(BinaryEventsListener binaryEventsListener)
    {
        _binaryEventsListeners.add(binaryEventsListener);
    }

    public static synchronized void removeBinaryEventsListener(BinaryEventsListener binaryEventsListener)
    {
        if(_binaryEventsListeners.contains(binaryEventsListener))
        {
            _binaryEventsListeners.remove(binaryEventsListener);
        }
    }

    public static synchronized void removeBinaryEventsListeners()
    {
        _binaryEventsListeners.clear();
    }

    /**
     * Calls each match in list order on the caller's thread; an exception from one listener stops
     * delivery to the rest.
     */
    public static void notifyBinaryEventsListeners(BinaryEvents binaryEvents)
    {
        String eventType = binaryEvents.getBinaryEventType();

        for(BinaryEventsListener binaryEventsListener : _binaryEventsListeners)
        {
            String listenerEventType = binaryEventsListener.getBinaryEventType();

            if(listenerEventType.equals(eventType))
            {
                binaryEventsListener.binaryEventFired(binaryEvents);
            }
        }
    }
}
