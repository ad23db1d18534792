/*
 * Activity hosting the controller screen. It sets the layout, takes a partial wake lock, looks up
 * the server socket, binary viewer and controls views, and registers the server socket's
 * listeners. Registration happens in onCreate through init and again in onResume, while onPause
 * removes the listeners and releases the wake lock, and onDestroy unsets the server socket. D-pad
 * and button keys and joystick axis motion from a game pad are routed to the binary viewer. The
 * release string read from resources decides whether production or test ads are loaded.
 */
package org.obviro.droidioiopad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.obviro.cameracontrol.libs.CameraDroidFpvControllerControls;

public class CameraDroidControllerActivity extends Activity {

    /**
     * Passed to updateBtnsPosition so the viewer can tell a press of buttons 5 to 8 from its
     * release.
     */
    public static final String KEY_ACTION_DOWN = "KEYDOWN";
    public static final String KEY_ACTION_UP = "KEYUP";

    private static final String LOG_TAG = "DroidIOIO";
    private static final String WAKELOCK_TAG = "CameraDroid:WakeLock";
    protected PowerManager.WakeLock _wakeLock;

    /**
     * Markers kept in _gpadDebug for the last input seen: B is set by every key press, and J and R
     * are set by generic motion events.
     */
    private static final String GPADSRC_J = "J";
    private static final String GPADSRC_R = "R";
    private static final String GPADSRC_B = "B";

    /**
     * These public view fields are filled by getRequiredViews and stay null until init runs in
     * onCreate.
     */
    public CameraDroidControllerServerSocket _cameraDroidControllerServerSocket;
    public DroidIoIoBinaryViewer _droidIoIoBinaryViewer;
    public CameraDroidFpvControllerControls _cameraDroidControllerControls;

    private String _gpadDebug;
    private String _applicationRelease;

    /*  AdMob... */

    private String _admobAppId;
    private String _admobUnitId;
    private String _admobTestAppId;
    private String _admobTestUnitId;

    /*  Labels... */

    private String _txtCameraDroidRecNa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be in place before init, because getRequiredViews finds every view in it
        // by id.
        this.setContentView(R.layout.activity_camera_droid_controller);

        /*  CameraDroidActivity power lock... */

        PowerManager powerManager;

        // If getSystemService returns null, the exception is logged and _wakeLock stays null.
        try {

            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may be off. It is
            // acquired here once and released in onPause.
            _wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
            _wakeLock.acquire();

        } catch (NullPointerException e) {

            Log.i(LOG_TAG, "CameraDroidActivity: nullPointerException: " + e.getMessage());
        }

        // The application context is used only to read string resources.
        init(this.getApplicationContext());

        Log.i(LOG_TAG, "CameraDroidControllerActivity: ***");
    }

    @Override
    protected void onResume() {

        super.onResume();

        Window window = getWindow();

		/*  Dismiss the keyguard... */

        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		/*  Show the window even if the keyguard is displayed... */

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		/*  Keep the screen on... */

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/*  Turn the screen on when the window is shown... */

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        /*  Set again the CameraDroidControllerServerSocket listeners that onPause removed... */

        _cameraDroidControllerServerSocket.addComponentsInterfaceListeners(this);

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onPause() {

        super.onPause();

        /*  Remove all CameraDroidControllerServerSocket listeners... */

        _cameraDroidControllerServerSocket.removeComponentsInterfaceListeners();

        /* Release the power wake lock... */

        if (_wakeLock.isHeld()) {

            // Release is guarded because the lock is acquired only in onCreate, so a later pause
            // may find it already released.
            _wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        /*  Remove ObviRo Server Socket... */

        _cameraDroidControllerServerSocket.unSetObviRoServerSocket();

        System.gc();
    }

    //*******************************************************************
    //*******************************************************************

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Buttons 5 to 8 report releases, as they report presses in onKeyDown.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BUTTON_5:
            case KeyEvent.KEYCODE_BUTTON_6:
            case KeyEvent.KEYCODE_BUTTON_7:
            case KeyEvent.KEYCODE_BUTTON_8:

                // Returning true consumes the release so it does not reach the superclass.
                _droidIoIoBinaryViewer.updateBtnsPosition(keyCode, KEY_ACTION_UP);

                return true;

        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Set before the switch, so even keys this method does not handle mark the source as B.
        _gpadDebug = GPADSRC_B;

        switch (keyCode) {

            // Each D-pad press goes to both the cyclic and the throttle trim updaters with the
            // same key code.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // Cyclic Trims...

                _droidIoIoBinaryViewer.updateCyclicTrimPosition(keyCode);

                // Throttle Trims...

                _droidIoIoBinaryViewer.updateThrottleTrimPosition(keyCode);

                return true;

            // Switches...

            case KeyEvent.KEYCODE_BUTTON_1:
            case KeyEvent.KEYCODE_BUTTON_2:
            case KeyEvent.KEYCODE_BUTTON_3:
            case KeyEvent.KEYCODE_BUTTON_4:

                // Switches react only to presses; their releases have no case in onKeyUp and go to
                // the superclass.
                _droidIoIoBinaryViewer.updateSwitchPosition(keyCode);

                return true;

            // Buttons...

            case KeyEvent.KEYCODE_BUTTON_5:
            case KeyEvent.KEYCODE_BUTTON_6:
            case KeyEvent.KEYCODE_BUTTON_7:
            case KeyEvent.KEYCODE_BUTTON_8:

                _droidIoIoBinaryViewer.updateBtnsPosition(keyCode, KEY_ACTION_DOWN);

                return true;
        }

        // Unhandled keys fall through to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /*
     *  Catches the joystick axis motion events of the game pad and forwards them to the binary viewer; the event is then passed on to the super implementation.
     */

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        int eventSource = event.getSource();
        int eventAction = event.getAction();

        // Example: after a key press _gpadDebug is B, and a non-joystick motion event leaves it at
        // B. A joystick move sets it to R. The next motion event sees R, sets J, and a further
        // move sets R again.
        if (_gpadDebug != null) {

            if (!_gpadDebug.equals(GPADSRC_B)) {

                _gpadDebug = GPADSRC_J;
            }

        } else {

            _gpadDebug = GPADSRC_J;
        }

        // The source is tested as a bit mask, so any device whose source includes the joystick
        // class counts, but only ACTION_MOVE events update the stick position.
        if ((eventSource & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && eventAction == MotionEvent.ACTION_MOVE) {

            _droidIoIoBinaryViewer.updateJoystickNobbPosition(event);

            _gpadDebug = GPADSRC_R;

            return super.dispatchGenericMotionEvent(event);
        }

        return super.dispatchGenericMotionEvent(event);

    }

    //*******************************************************************
    //*******************************************************************

    private void init(Context masterContext) {

        getRequiredResources(masterContext);

        getRequiredViews();

        // Needs the socket view found just above; onResume registers the same listeners again.
        _cameraDroidControllerServerSocket.addComponentsInterfaceListeners(this);

    }

    private void getRequiredResources(Context masterContext) {

        Resources resources = masterContext.getResources();

        // Read before getRequiredViews, which compares this value to choose the ad setup.
        _applicationRelease = resources.getString(R.string.applicaiton_release);

        /*  AdMob... */

        _admobAppId = resources.getString(R.string.admob_app_id);
        _admobTestAppId = resources.getString(R.string.admob_testapp_id);
        _admobUnitId = resources.getString(R.string.admob_unit_id);
        _admobTestUnitId = resources.getString(R.string.admob_testunit_id);

        /*  Labels... */

        _txtCameraDroidRecNa = resources.getString(R.string.txt_control_action_record_na);
    }

    private void getRequiredViews() {

        _cameraDroidControllerServerSocket = (CameraDroidControllerServerSocket) this.findViewById(R.id.cameraDroidControllerServerSocket);

        // IOIO Binary Viewer:

        _droidIoIoBinaryViewer = (DroidIoIoBinaryViewer) this.findViewById(R.id.droidIoIoBinaryViewer);

        // CameraDroidFpvControllerControls:

        _cameraDroidControllerControls = (CameraDroidFpvControllerControls) this.findViewById(R.id.cameraDroidControllerControls);

    /*  AdMob... */

        AdView obviRoAdMob = (AdView) this.findViewById(R.id.obviRoAdMob);

        // Release e initialises ads with the production app id. Release t uses the test app id and
        // a request naming a test device. Any other value leaves the ad view without a request.
        if (_applicationRelease.equals("e")) {

            MobileAds.initialize(this, _admobAppId);

            AdRequest adRequest = new AdRequest.Builder().build();

            obviRoAdMob.loadAd(adRequest);

        } else if (_applicationRelease.equals("t")) {

            MobileAds.initialize(this, _admobTestAppId);

            // Test ads on a registered test device...

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

            obviRoAdMob.loadAd(adRequest);

        }
    }

    //*******************************************************************
    //*******************************************************************

    public DroidIoIoBinaryViewer getDroidIoIoBinaryViewer() {

        return _droidIoIoBinaryViewer;
    }

    public CameraDroidFpvControllerControls getCameraDroidControllerControls() {

        return _cameraDroidControllerControls;
    }

    public String getApplicationRelease() {

        return _applicationRelease;
    }

    public String getTxtCameraDroidRecNa() { return _txtCameraDroidRecNa; }

    public String getAdmobAppId() {

        return _admobAppId;
    }

    public String getAdmobTestAppId() {

        return _admobTestAppId;
    }

    public String getAdmobUnitId() {

        return _admobUnitId;
    }

    public String getAdmobTestUnitId() {

        return _admobTestUnitId;
    }

}
