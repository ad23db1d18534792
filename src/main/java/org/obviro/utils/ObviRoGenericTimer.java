/*
 * Wraps an Android CountDownTimer so that each tick, the finish and a cancel are reported by
 * writing the event into one shared TimerDto and handing that DTO to GenericTimerEventsListener.
 * The DTO also supplies the duration and tick interval when the timer starts.
 */
package org.obviro.utils;

import android.os.CountDownTimer;
import android.util.Log;

import org.obviro.dtos.TimerDto;
import org.obviro.events.GenericTimerEvents;
import org.obviro.events.GenericTimerEventsListener;

/**
 * Generic Android Timer class, that triggers Timer Events.
 * The caller passes it a TimerDto adapted to its needs.
 *
 */
public class ObviRoGenericTimer {
	private static final String LOG_TAG = "ObviRoGenericTimer";
	
	private GenericCountDownTimer _genericCountDownTimer;
	/**
	 * Each timer reports on its own DTO.
	 */
	private TimerDto _timerDto;

	public ObviRoGenericTimer(TimerDto timerDto) {
		_timerDto = timerDto;
        Log.i(LOG_TAG, "ObviRoGenericTimer: ***");
	}
	
	public void startGenericTimer() {
    	long millisInFuture = _timerDto.getMillisInFuture();
    	long countDownInterval = _timerDto.getCountDownInterval();
        // A fresh CountDownTimer is built on every start, reading the DTO's current duration and
        // interval.
        _genericCountDownTimer = new GenericCountDownTimer(millisInFuture, countDownInterval);
        _genericCountDownTimer.start();
	}

	public void cancelGenericTimer() {
		// Must follow startGenericTimer, which creates this timer.
		_genericCountDownTimer.cancel();
		_timerDto.setTimerEvent(GenericTimerEvents.EVENT_TIMER_CANCELLED);
		GenericTimerEventsListener.notifyGenericTimerEventsListeners(_timerDto);
	}

	/**
	* Generic TIMER CLASS
	* Inherits from Android CountDownTimer
	* 
	*/
	private class GenericCountDownTimer extends CountDownTimer {

		public GenericCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override public void onTick(long millisUntilFinished) {
			// Listeners read the remaining milliseconds from the same DTO that carries the event.
			_timerDto.setMillisUntilFinished(millisUntilFinished);
			_timerDto.setTimerEvent(GenericTimerEvents.EVENT_TIMER_TICK);
			GenericTimerEventsListener.notifyGenericTimerEventsListeners(_timerDto);
		}

		@Override public void onFinish() {
			_timerDto.setTimerEvent(GenericTimerEvents.EVENT_TIMER_FINISH);
			GenericTimerEventsListener.notifyGenericTimerEventsListeners(_timerDto);
			// Listeners therefore receive FINISH and then CANCELLED on the same DTO.
			cancelGenericTimer();
		}
	}
}
