/*
 * On any broadcast, whatever its action, starts the LogServiceActivity class as a service, unless
 * ObviRoComponentsUtils reports that intent's service is already running.
 */
package org.obviro.droidioiopad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.obviro.utils.ObviRoComponentsUtils;

public class ServiceAutoStartReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "ServiceAutoStartReceiver";
	
	public ServiceAutoStartReceiver() {
		Log.i(LOG_TAG, "ServiceAutoStartReceiver: ***");
	}
	
	@Override
	public void onReceive(final Context context, Intent intentAccepted) {
		// The received intent is not read.
		handleCtrlService(context);
	}
	
	private void handleCtrlService(final Context sourceContext) {
		Intent serviceIntent = new Intent(sourceContext, LogServiceActivity.class);
		boolean isServiceRunning = ObviRoComponentsUtils.isServiceRunning(sourceContext, serviceIntent);
		if(!isServiceRunning) {
			sourceContext.startService(serviceIntent);
		}
	}

}
