package org.obviro.droidioiopad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.obviro.components.ObviRoBtnsSettings;
import org.obviro.components.ObviRoSocketSettings;

/**
 * Socket settings screen: Save stores the settings and closes the screen, Reset restores the
 * settings.
 */
public class SocketSettingsActivity extends Activity {

	private static final String LOG_TAG = "SocketSettingsActivity";
	private static ObviRoBtnsSettings _obviRoSocketBtnsSettings;
	private static ObviRoSocketSettings _obviRoSocketSettings;
	private static Activity _activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_settings);
		getRequiredViews();
	}
	
	/**
	 * This is static and reads the static views, so it acts on the views of the most recently
	 * created instance. Any other button id is ignored.
	 */
	private static void onBtnClickHandler(final View view) {
		int clickedBtnId = view.getId();
		boolean isSaveSettings = (clickedBtnId==_obviRoSocketBtnsSettings.getBtnSaveSettingsId()) ? true : false;
		if(isSaveSettings) {
			_obviRoSocketSettings.saveSocketSettings();
			_activity.finish();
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
	
	/**
	 * Must run after setContentView so findViewById can find the views. The listener is attached
	 * once the views are stored.
	 */
	private void getRequiredViews() {
		_activity = this;
		_obviRoSocketSettings = (ObviRoSocketSettings) findViewById(R.id.obviRoSocketSettings);
		_obviRoSocketBtnsSettings = (ObviRoBtnsSettings) findViewById(R.id.obviRoSocketBtnsSettings);
		_obviRoSocketBtnsSettings.setBtnsSettings(btnsSettingsClickHandler);
	}
	
}
