/*
 * Static registry of timer listeners that delivers an event to each listener whose TimerDto has
 * both the same timer id and the same event string as the event's TimerDto. Registration is
 * synchronized, while notify walks a copy-on-write snapshot without locking, so it may run
 * alongside add or remove.
 */
package org.obviro.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obviro.dtos.TimerDto;

public class GenericTimerEventsProducer
{
    private static List<GenericTimerEventsListener> _genericTimerEventsListeners = new CopyOnWriteArrayList<GenericTimerEventsListener>();

    /**
     * Duplicates are allowed, so the same listener added twice is called twice.
     */
    public static synchronized void addGenericTimerEventsListener(GenericTimerEventsListener aTimerEventListener)
    {
        _genericTimerEventsListeners.add(aTimerEventListener);
    }

    public static synchronized void removeGenericTimerEventsListener(GenericTimerEventsListener aTimerEventListener)
    {
        if(_genericTimerEventsListeners.contains(aTimerEventListener))
        {
            _genericTimerEventsListeners.remove(aTimerEventListener);
        }
    }

    public static synchronized void removeGenericTimerEventsListeners()
    {
        _genericTimerEventsListeners.clear();
    }

    public static void notifyGenericTimerEventsListeners(GenericTimerEvents genericTimerEvents)
    {
        // The event's TimerDto and its id must be non-null, and every registered listener needs a
        // TimerDto, or this loop throws NullPointerException.
        TimerDto timerDto = genericTimerEvents.getTimerDto();

        String timerDtoId = timerDto.getTimerId();
        String timerDtoEvent = timerDto.getTimerEvent();

        for(GenericTimerEventsListener genericTimerEventsListener : _genericTimerEventsListeners)
        {
            String listenerId = genericTimerEventsListener.getTimerDto().getTimerId();
            String listenerEvent = genericTimerEventsListener.getTimerDto().getTimerEvent();

            // For example, a listener whose TimerDto has id A and event TIMER_TICK gets tick
            // events for timer A, but not TIMER_FINISH for A or TIMER_TICK for timer B.
            if(timerDtoId.equals(listenerId) && timerDtoEvent.equals(listenerEvent))
            {
                genericTimerEventsListener.genericTimerEventFired(genericTimerEvents);
            }
        }
    }
}
