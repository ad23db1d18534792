/*
 * Turns each AlarmManager broadcast into an app event. The content is the wall-clock time at which
 * onReceive ran, which can differ from the scheduled time because repeating alarms may be
 * delivered late.
 */
package org.obviro.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.obviro.events.BroadCastEvents;
import org.obviro.events.BroadCastEventsListener;

/**
 * Receives the alarms set by ObviRoScheduledSender and fires each one as the app-wide ALARM
 * broadcast event, with the time of receipt (ms) as content.
 */
public class ObviRoScheduledReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "ObviRoScheduledReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String alarmTime = String.valueOf(System.currentTimeMillis());
		Log.i(LOG_TAG, "onReceive: ALARM " + alarmTime);
		BroadCastEventsListener.notifyBroadCastEventsListeners(BroadCastEvents.EVENT_ACTION_ALARM, alarmTime);
	}
}
