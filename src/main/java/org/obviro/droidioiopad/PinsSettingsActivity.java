/*
 * Settings screen for PWM pins. It inflates its layout, finds the pins settings view and the
 * button bar, and routes both buttons to one handler. Save stores the settings and closes the
 * screen, while reset restores them and keeps the screen open.
 */
package org.obviro.droidioiopad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.obviro.components.ObviRoBtnsSettings;

public class PinsSettingsActivity extends Activity {

	private static final String LOG_TAG = "PinsSettingsActivity";
	private ObviRoBtnsSettings _obviRoPinsBtnsSettings;
	private PWMPinsSettings _obviRoPinsSettings;
	private Activity _activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pins_settings);
		// Must follow setContentView, since the views it looks up exist only after the layout is
		// inflated.
		getRequiredViews();
		Log.i(LOG_TAG, "PinsSettingsActivity: ***");
	}
	
	/**
	 * Any other button id is ignored.
	 */
	private void onBtnClickHandler(final View view) {
		int clickedBtnId = view.getId();
		boolean isSaveSettings = (clickedBtnId==_obviRoPinsBtnsSettings.getBtnSaveSettingsId()) ? true : false;
		if(isSaveSettings) {
			_obviRoPinsSettings.savePWMPinsSettings();
			// Closes only after the save call has returned.
			_activity.finish();
		} else if(clickedBtnId==_obviRoPinsBtnsSettings.getBtnResetSettingsId()) {
			_obviRoPinsSettings.resetPWMPinsSettings();
		}
	}
	
	private View.OnClickListener btnsSettingsClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			onBtnClickHandler(view);
		}
		
	};
	
	private void getRequiredViews() {
		_activity = this;
		_obviRoPinsSettings = (PWMPinsSettings) findViewById(R.id.pWMPinsSettings);
		_obviRoPinsBtnsSettings = (ObviRoBtnsSettings) findViewById(R.id.obviRoPinsBtnsSettings);
		_obviRoPinsBtnsSettings.setBtnsSettings(btnsSettingsClickHandler);
	}

}
