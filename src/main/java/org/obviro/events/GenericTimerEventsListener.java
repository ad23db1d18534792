/*
 * Base timer listener whose own TimerDto acts as a filter: the producer compares that DTO's timer
 * id and event with those of the dispatched one. It also provides the static helper that wraps a
 * TimerDto in a GenericTimerEvents and dispatches it synchronously; the default callback does
 * nothing.
 */
package org.obviro.events;

import org.obviro.dtos.TimerDto;

public class GenericTimerEventsListener implements I_GenericTimerEvents
{
    /**
     * Used only for matching; the delivered event carries the notifier's TimerDto, a separate
     * object.
     */
    private TimerDto _timerDto;

    @Override
    public void genericTimerEventFired(GenericTimerEvents genericTimerEvents)
    {
    }

    public static void notifyGenericTimerEventsListeners(TimerDto timerDto)
    {
        GenericTimerEvents genericTimerEvents = new GenericTimerEvents();
        genericTimerEvents.setTimerDto(timerDto);

        GenericTimerEventsProducer.notifyGenericTimerEventsListeners(genericTimerEvents);
    }

    public GenericTimerEventsListener(TimerDto timerDto)
    {
        this.setTimerDto(timerDto);
    }

    //*** attributes

    public TimerDto getTimerDto()
    {
        return _timerDto;
    }

    public void setTimerDto(TimerDto timerDto)
    {
        this._timerDto = timerDto;
    }
}
