/*
 * Serializable wrapper around the TimerDto being announced, with string constants for timer
 * states; dispatch reads the wrapped TimerDto, so it must be set before sending.
 */
package org.obviro.events;

import java.io.Serializable;

import org.obviro.dtos.TimerDto;

public class GenericTimerEvents implements Serializable
{
    private static final long serialVersionUID = 5L;

    /**
     * A listener receives an event only if its own TimerDto holds the same event string.
     */
    public static final String EVENT_TIMER_STANDBY = "TIMER_STANDBY";
    public static final String EVENT_TIMER_TICK = "TIMER_TICK";
    public static final String EVENT_TIMER_CANCELLED = "TIMER_CANCELLED";
    public static final String EVENT_TIMER_FINISH = "TIMER_FINISH";

    private TimerDto _timerDto;

    public TimerDto getTimerDto()
    {
        return _timerDto;
    }

    public void setTimerDto(TimerDto timerDto)
    {
        this._timerDto = timerDto;
    }
}
