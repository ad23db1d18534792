/*
 * Launcher screen that asks for a fixed set of runtime permissions, caches its buttons and starts
 * the matching activity for each button clicked. The click handlers are public and take one View
 * parameter, the form an android:onClick layout attribute needs. Each handler resolves the clicked
 * view by id and compares it with the cached buttons.
 */
package org.obviro.droidioiopad;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import org.obviro.utils.ObviRoComponentsUtils;

public class MainActivity extends Activity {
	private static final String LOG_TAG = "MainActivity";
	private ImageButton _btnCameraControlHelp;
	private Button _btnOpenDroid;
	private Button _btnOpenDroidController;
	private Button _btnGamePadSettings;
	private Button _btnPwmPinsSettings;
	private Button _btnSocketSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Request code 1 tags this batch of permissions so its result can be told apart in the
		// result callback.
		ObviRoComponentsUtils.requestAccessPermissions(this,
			new String[] {Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.BLUETOOTH,
					Manifest.permission.WRITE_SETTINGS,
					}, 1);
		// Must follow setContentView, since findViewById searches the content view and returns
		// null before it is set.
		getRequiredViews();
		Log.i(LOG_TAG, "MainActivity: ***"); 
	}
	 /**
	  * Looks up the clicked view again by its id and compares it with the cached button; View
	  * equality is identity, so only the help button starts an activity and any other image button
	  * does nothing.
	  */
	 public void onImgBtnClickHandler(final View v){
		 ImageButton btnClickId = 
				 ((ImageButton) findViewById(v.getId()));
		 if( btnClickId.equals(_btnCameraControlHelp)){
			 startObviRoHelpActivity();
		 }
	} 
	    /**
	     * Same lookup as above; a button that matches none of the five cached buttons is ignored.
	     */
	    public void onBtnClickHandler(final View v) {
	        Button btnClickId = 
		      ((Button) findViewById(v.getId()));

	        if( btnClickId.equals(_btnSocketSettings)){
	        	startSocketSettingsActivity(); 
	        } else if( btnClickId.equals(_btnOpenDroid)){
	        	startCameraDroidActivity(); 
	        } else if( btnClickId.equals(_btnOpenDroidController)){
	        	startCameraDroidControllerActivity(); 
	        } else if( btnClickId.equals(_btnGamePadSettings)){
	        	startGamePadSettingsActivity(); 
	        } else if( btnClickId.equals(_btnPwmPinsSettings)){
	        	startPwmPinsSettingsActivity(); 
	        }  
	    }
		private void getRequiredViews() {
			_btnSocketSettings = 
				(Button) findViewById(R.id.btnSocketSettings);
			_btnCameraControlHelp = 
				(ImageButton) findViewById(R.id.btnCameraControlHelp);
			_btnOpenDroid = 
				(Button) findViewById(R.id.btnOpenDroid);
			_btnOpenDroidController = 
				(Button) findViewById(R.id.btnOpenDroidController);
			_btnGamePadSettings = 
					(Button) findViewById(R.id.btnGamePadSettings);
			// The PWM pins button uses id btnPwmSettings and opens PinsSettingsActivity.
			_btnPwmPinsSettings = 
					(Button) findViewById(R.id.btnPwmSettings);
			
		}	    
        /**
         * Each start method builds an explicit intent on the application context and starts it
         * from this activity.
         */
        private void startObviRoHelpActivity(){
        	Intent dhIntent = new Intent(getApplicationContext(), 
        			ObviRoHelpActivity.class);
        	startActivity(dhIntent); 
        }
        private void startSocketSettingsActivity(){
        	Intent scIntent = new Intent(getApplicationContext(), 
        			SocketSettingsActivity.class);
        	startActivity(scIntent); 
        }
        private void startCameraDroidActivity(){
        	Intent cdIntent = new Intent(getApplicationContext(), 
        			CameraDroidActivity.class);
        	startActivity(cdIntent); 
        }
        private void startCameraDroidControllerActivity(){
        	Intent cdIntent = new Intent(getApplicationContext(), 
        			CameraDroidControllerActivity.class);
        	startActivity(cdIntent); 
        }
        private void startGamePadSettingsActivity(){
        	Intent cdIntent = new Intent(getApplicationContext(), 
        			GamePadSettingsActivity.class);
        	startActivity(cdIntent);
        }
        private void startPwmPinsSettingsActivity(){
        	Intent ppsI = new Intent(getApplicationContext(), 
        			PinsSettingsActivity.class);
        	startActivity(ppsI);
        }
}
