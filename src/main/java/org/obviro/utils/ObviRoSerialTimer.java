package org.obviro.utils;

import android.os.CountDownTimer;
import android.util.Log;

import org.obviro.components.interfaces.ComponentsInterfaceProducer;

/**
 * Android Serial Timer class, that notifies Registered Components of Timer Events through
 * their registered interfaces.
 *
 */
public class ObviRoSerialTimer {
	private static final String LOG_TAG = "ObviRoSerialTimer";
	
	public static final String TIMER_STATUS_STOPPED = "STOPPED";
	public static final String TIMER_STATUS_STANDBY = "STANDBY";
	public static final String TIMER_STATUS_TICKING = "TICKING";
	
	private SerialCountDownTimer _serialCountDownTimer;
	/**
	 * Null until the first start; only TICKING and STOPPED are ever set in this class.
	 */
	private String _timerStatus;
	private long _millisInFuture;
	private long _countDownInterval;

	public ObviRoSerialTimer(long millisInFuture, long countDownInterval) {
		_millisInFuture = millisInFuture;
		_countDownInterval = countDownInterval;
        Log.i(LOG_TAG, "ObviRoSerialTimer: ***");
	}
	
	public void startSerialTimer() {
        // A new CountDownTimer is built on each start, so this instance can be started again after
        // it stops.
        _serialCountDownTimer = new SerialCountDownTimer(_millisInFuture, _countDownInterval);
        _serialCountDownTimer.start();
        setTimerStatus(TIMER_STATUS_TICKING);
	}

	public void cancelSerialTimer() {
		// Throws NullPointerException if called before startSerialTimer.
		_serialCountDownTimer.cancel();
		// Clean up component interfaces
		ComponentsInterfaceProducer.setOnSerialTimerTickInterfaceListener(null);
		ComponentsInterfaceProducer.setOnSerialTimerFinishInterfaceListener(null);
		setTimerStatus(TIMER_STATUS_STOPPED);
	}

	public String getTimerStatus() {
		return _timerStatus;
	}

	public void setTimerStatus(String timerStatus) {
		this._timerStatus = timerStatus;
	}

	/**
	* Serial TIMER CLASS
	* Inherits from Android CountDownTimer.
	* This Timer runs till the specified milliseconds pass. It then cancels itself.
	* 
	*/
	private class SerialCountDownTimer extends CountDownTimer {

		public SerialCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override public void onTick(long millisUntilFinished) {
	           // Call Component's registered OnTimerTick interfaces
			ComponentsInterfaceProducer.serialTimerTick(millisUntilFinished);
		}

		@Override public void onFinish() {
			// Call Components' registered OnTimerFinished interfaces
			ComponentsInterfaceProducer.serialTimerFinish();
			// Finishing goes through cancel so the listeners are cleared and the status becomes
			// STOPPED.
			cancelSerialTimer();
		}
	}
}
