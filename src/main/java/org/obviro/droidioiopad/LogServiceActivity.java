/*
 * Service that, on every start request, builds an explicit intent for ObviRoScheduledReceiver and
 * passes it to the setAlarm method of a new ObviRoScheduledSender.
 */
package org.obviro.droidioiopad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.obviro.components.ObviRoScheduledReceiver;
import org.obviro.components.ObviRoScheduledSender;

/**
 * A started service, not an activity. Each start command schedules the alarm for
 * ObviRoScheduledReceiver again.
 */
public class LogServiceActivity extends Service {
	private static final String LOG_TAG = "LogServiceActivity";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LOG_TAG, "LogServiceActivity: ***");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		
		Intent iAlarm = new Intent(this, ObviRoScheduledReceiver.class);
		
		final ObviRoScheduledSender obviRoScheduledSender = 
				new ObviRoScheduledSender(LogServiceActivity.this);
		obviRoScheduledSender.setAlarm(iAlarm);
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so the alarm is set again.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind.
		return null;
	}

}
