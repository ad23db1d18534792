/*
 * Wraps an intent in a broadcast PendingIntent and hands it to AlarmManager as a repeating
 * wall-clock alarm that wakes the device.
 */
package org.obviro.components;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.obviro.droidioiopad.R;

/**
 * Schedules a repeating broadcast of an intent through AlarmManager. The interval (ms) is the
 * integer resource scheduled_sender_interval.
 */
public class ObviRoScheduledSender {

	private static final String LOG_TAG = "ObviRoScheduledSender";
	/**
	 * A single fixed request code means every call competes for one PendingIntent slot, and
	 * intents that differ only in extras share it.
	 */
	private static final int ALARM_REQUEST_CODE = 0;

	private Context _context;

	public ObviRoScheduledSender(Context context) {
		_context = context;
	}

	/**
	 * The first broadcast comes one interval from now. Setting it again for an equal intent
	 * replaces the earlier alarm (same PendingIntent, FLAG_UPDATE_CURRENT).
	 */
	public void setAlarm(Intent alarmIntent) {
		int scheduledSenderInterval = _context.getResources().getInteger(R.integer.scheduled_sender_interval);

		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(_context, ALARM_REQUEST_CODE, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// With an interval of 5000, the first delivery is due at now + 5000 ms and later ones
		// every 5000 ms after that; RTC_WAKEUP uses System.currentTimeMillis time and wakes a
		// sleeping device.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + scheduledSenderInterval,
				scheduledSenderInterval, alarmPendingIntent);

		Log.i(LOG_TAG, "setAlarm: every " + scheduledSenderInterval + " ms");
	}
}
