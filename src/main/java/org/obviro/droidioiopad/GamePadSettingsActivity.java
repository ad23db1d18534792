package org.obviro.droidioiopad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.obviro.components.ObviRoBtnsSettings;

/**
 * Hosts the gamepad settings view and its save/reset buttons.
 */
public class GamePadSettingsActivity extends Activity {
	private static final String LOG_TAG = "GamePadSettingsActivity";
	private ObviRoGamePadSettings _obviRoGamePadSettings;
	private ObviRoBtnsSettings _obviRoGamePadBtnsSettings;
    private Activity _activity;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_pad_settings);
		getRequiredViews();
		
		Log.i(LOG_TAG, "GamePadSettingsActivity: ***"); 
	}
	
	/**
	 * Save persists the settings and then closes the screen; a field that is no number saves
	 * nothing and keeps the screen open. Reset only restores the settings and keeps the screen
	 * open.
	 */
	private void onBtnClickHandler(final View v) {
		final int vId = v.getId();

		if (vId == _obviRoGamePadBtnsSettings.getBtnSaveSettingsId()) {
			try {
				_obviRoGamePadSettings.saveGamePadSettings(); 
				_activity.finish(); 
			}
			catch (NumberFormatException e) {
				// the screen stays open with the field to mend
			}
		}
		else if (vId == _obviRoGamePadBtnsSettings.getBtnResetSettingsId()) 
			_obviRoGamePadSettings.resetGamePadSettings();
	}

	private View.OnClickListener btnsSettingsClickHandler = 
			  new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			          onBtnClickHandler(v);
			      }
			  };
	private void getRequiredViews( ) {
		// Stored here so the click handler can finish this activity.
		_activity = this;
		_obviRoGamePadSettings = 
				(ObviRoGamePadSettings) findViewById(R.id.obviRoGamePadSettings);
		_obviRoGamePadBtnsSettings = 
				(ObviRoBtnsSettings) findViewById(R.id.obviRoGamePadBtnsSettings);
		_obviRoGamePadBtnsSettings.setBtnsSettings(btnsSettingsClickHandler);
	
	}
}
