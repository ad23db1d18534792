/*
 * Settings screen for the socket connection, built like the pins screen. It inflates its layout,
 * finds the socket settings view and the button bar, and routes both buttons to one handler. Save
 * closes the screen only when saving completes, while reset restores the settings and keeps the
 * screen open.
 */
package org.obviro.droidioiopad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.obviro.components.ObviRoBtnsSettings;
import org.obviro.components.ObviRoSocketSettings;

public class SocketSettingsActivity extends Activity {

	private static final String LOG_TAG = "SocketSettingsActivity";
	private ObviRoBtnsSettings _obviRoSocketBtnsSettings;
	private ObviRoSocketSettings _obviRoSocketSettings;
	private Activity _activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_settings);
		// Runs after setContentView because findViewById needs the inflated layout. It also
		// registers the click listener.
		getRequiredViews();
	}
	
	/**
	 * A port that is no number saves nothing and keeps the screen open. Any other button id is
	 * ignored.
	 */
	private void onBtnClickHandler(final View view) {
		int clickedBtnId = view.getId();
		boolean isSaveSettings = (clickedBtnId==_obviRoSocketBtnsSettings.getBtnSaveSettingsId()) ? true : false;
		if(isSaveSettings) {
			try {
				_obviRoSocketSettings.saveSocketSettings();
				_activity.finish();
			} catch (NumberFormatException e) {
				// the screen stays open with the port to mend
			}
		} else if(clickedBtnId==_obviRoSocketBtnsSettings.getBtnResetSettingsId()) {
			_obviRoSocketSettings.resetSocketSettings();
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
		_obviRoSocketSettings = (ObviRoSocketSettings) findViewById(R.id.obviRoSocketSettings);
		_obviRoSocketBtnsSettings = (ObviRoBtnsSettings) findViewById(R.id.obviRoSocketBtnsSettings);
		// One listener serves both buttons, and onBtnClickHandler tells them apart by view id.
		_obviRoSocketBtnsSettings.setBtnsSettings(btnsSettingsClickHandler);
	}
	
}
