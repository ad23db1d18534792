/*
 * Carries one timer's identity, its timer id and event name, plus millisecond counts for the total
 * length, the tick interval and the remaining time. GenericTimerEventsProducer picks listeners by
 * comparing this id and event with those in each listener's own TimerDto, so the dispatched id
 * must be non-null.
 */
package org.obviro.dtos;

import android.util.Log;

public class TimerDto
{
    public static final String LOG_TAG = "TimerDto";

    private String _timerId;
    private String _timerEvent;
    private long _millisInFuture;
    private long _countDownInterval;
    private long _millisUntilFinished;

    public TimerDto()
    {
        // Logs at info level on every construction.
        Log.i(LOG_TAG, "TimerDto ***");
    }

    public String getTimerId()
    {
        return _timerId;
    }

    public void setTimerId(String _timerId)
    {
        this._timerId = _timerId;
    }

    public String getTimerEvent()
    {
        return _timerEvent;
    }

    public void setTimerEvent(String _timerEvent)
    {
        this._timerEvent = _timerEvent;
    }

    public long getMillisInFuture()
    {
        return _millisInFuture;
    }

    public void setMillisInFuture(long _millisInFuture)
    {
        this._millisInFuture = _millisInFuture;
    }

    public long getCountDownInterval()
    {
        return _countDownInterval;
    }

    public void setCountDownInterval(long _countDownInterval)
    {
        this._countDownInterval = _countDownInterval;
    }

    public long getMillisUntilFinished()
    {
        return _millisUntilFinished;
    }

    public void setMillisUntilFinished(long _millisUntilFinished)
    {
        this._millisUntilFinished = _millisUntilFinished;
    }
}
