/*
 * Static registry of settings listeners that dispatches each event to listeners whose type equals
 * its type. Registration is synchronized, while notify walks a copy-on-write snapshot without
 * locking, so changes made during delivery apply only to later events.
 */
package org.obviro.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObviRoEventsProducer
{
    private static List<ObviRoEventsListener> _obviRoEventsListeners = new CopyOnWriteArrayList<ObviRoEventsListener>();

    /**
     * No duplicate check, so a listener added twice hears each event twice.
     */
    public static synchronized void addObviRoEventsListener(ObviRoEventsListener obviRoEventsListener)
    {
        _obviRoEventsListeners.add(obviRoEventsListener);
    }

    public static synchronized void removeObviRoEventsListener(ObviRoEventsListener obviRoEventsListener)
    {
        if(_obviRoEventsListeners.contains(obviRoEventsListener))
        {
            _obviRoEventsListeners.remove(obviRoEventsListener);
        }
    }

    public static synchronized void removeObviRoEventsListeners()
    {
        _obviRoEventsListeners.clear();
    }

    public static void notifyObviRoEventsListeners(ObviRoEvents obviRoEvents)
    {
        String eventType = obviRoEvents.getObviRoEventType();

        for(ObviRoEventsListener obviRoEventsListener : _obviRoEventsListeners)
        {
            String listenerEventType = obviRoEventsListener.getObviRoEventType();

            // Listeners run in list order on the caller's thread; a null listener type or a
            // listener that throws stops delivery to those after it.
            if(listenerEventType.equals(eventType))
            {
                obviRoEventsListener.obviRoEventFired(obviRoEvents);
            }
        }
    }
}
