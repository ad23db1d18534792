/*
 * Positions a two-part joystick nobb inside a pad: an image for rudder (X) and a full-width bar
 * for elevator (Y), both moved by changing their layout margins. Gamepad stick values pass through
 * setJoystickNobbPositions, which maps them around a stored trim, keeps the resulting relative
 * positions for readout, and turns them into pixel margins measured from the pad centre. Two
 * buttons switch an L1 hold state. While L1 is held, motion events are ignored, the nobb jumps to
 * a preset, and d-pad keys step the trim, which is saved to shared preferences. setUpJoystickNobb
 * must run before stick values are applied, because every position uses the centre and offsets it
 * stores.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.obviro.utils.ObviRoComponentsUtils;

public class ObviRoCyclicNobb extends RelativeLayout {
	private static final String LOG_TAG = "ObviRoCyclicNobb ";
	private static final String KEY_RUDDER_TRIM = "RUDDERTRIM";
	private static final String KEY_ELEVATOR_TRIM = "ELEVATORTRIM";

	/**
	 * Each instance has its own views and sizes.
	 */
	private ImageView _daRudderNobb;
	private FrameLayout _daElevatorNobb;
    private TextView _fldTxtCyclicButtons;

	/**
	 * Left and top margins that centre the rudder nobb in the pad; set in setUpJoystickNobb.
	 */
	private int _rudderNobbCenterMarginLeft;
	private int _rudderNobbCenterMarginTop;

	/**
	 * Half the measured rudder nobb size, subtracted so the nobb's centre rather than its top-left
	 * corner lands on the computed point.
	 */
	private int _rudderNobbOffsetWidth;	
	private int _rudderNobbOffsetHeight;
	/**
	 * A third of the rudder nobb height: it is both the elevator bar's height and the bar's drop
	 * below the rudder nobb's top, so the bar crosses the nobb's middle third.
	 */
	private int _cyclicNobbOffsetHeight;

	/**
	 * Half the pad size passed to setUpJoystickNobb; a relative position of -1, 0 or 1 maps to the
	 * pad's left/top edge, centre or right/bottom edge.
	 */
	private int _joystickPadCenterWidth;
	private int _joystickPadCenterHeight;
			
	private Context _context;
	private RelativeLayout _obviRoCyclicNobb;	
	private String _spfGamePadBtnsSettings;
	private float _dfltGamepadControlPosition;
	/**
	 * Maps each L1 status key to the text resource shown in _fldTxtCyclicButtons.
	 */
	private HashMap<String, Integer> _l1BtnsPositions = new HashMap<String, Integer>();
	/**
	 * Rudder and elevator stick values the nobb jumps to when L1 is pressed; loaded from the
	 * buttons preferences file.
	 */
	private HashMap<String, Float> _l1PresetPositions = new HashMap<String, Float>();
	/**
	 * Holds the up or down action key; up lets motion events move the nobb, down freezes them and
	 * enables trim stepping.
	 */
	private String _l1ActionStatus;
	/**
	 * Last mapped positions after trim, read back by callers as formatted text.
	 */
	private float _rudderRelativePosition;
	private float _elevatorRelativePosition;
	private String _spfGamePadCyclicTrim;
	private float _dfltCyclicTrim;
	/**
	 * Trim offsets applied in setJoystickNobbPositions; loaded from the trim preferences file and
	 * stepped by the d-pad within -1 to 1.
	 */
	private float _rudderTrimPosition;
	private float _elevatorTrimPosition;
	/**
	 * Trim change per d-pad press, read from resources.
	 */
	private float _cyclicTrimStep;

	public ObviRoCyclicNobb(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		init(context, attrs);
		Log.w(LOG_TAG, "ObviRoCyclicNobb: ***");
	}

	/**
	 * Acts only while L1 is up, so a held L1 keeps the nobb at its preset or trim position instead
	 * of following the stick.
	 */
	public void updateJoystickNobbPosition(MotionEvent event) {
		if (getL1ActionStatus().equals(CameraDroidControllerActivity.KEY_ACTION_UP)) {
			setJoystickNobbPositions(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
		}
	}	

	/**
	 * BUTTON_7 presses L1 and BUTTON_5 releases it; each is ignored unless the current status is
	 * the opposite one, so repeated events change nothing.
	 */
	public void updateBtnsPosition(int keyCode, String keyActionDesc) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_7:
				if (getL1ActionStatus().equals(CameraDroidControllerActivity.KEY_ACTION_UP)) {
					// Only a down action jumps to the preset, but any BUTTON_7 event while L1 is
					// up still marks it as held.
					if (keyActionDesc.equals(CameraDroidControllerActivity.KEY_ACTION_DOWN)) {
						setJoystickNobbPositions(_l1PresetPositions.get(ObviRoGamePadSettings.KEY_L1_RUDDER), _l1PresetPositions.get(ObviRoGamePadSettings.KEY_L1_ELEVATOR));
					}
					
					setL1ActionStatus(CameraDroidControllerActivity.KEY_ACTION_DOWN);
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_5:
				if (getL1ActionStatus().equals(CameraDroidControllerActivity.KEY_ACTION_DOWN)) {
					setL1ActionStatus(CameraDroidControllerActivity.KEY_ACTION_UP);
				}
				break;
		}
	}
	
	public void updateCyclicTrimPosition(int keyCode) {
		float rudderTrimPosition;
		float elevatorTrimPosition;
		float cyclicTrimUpdateStep;		
		float trimPositionUpdateDirection;
		
		// Trim keys are ignored unless L1 is held.
		if (getL1ActionStatus().equals(CameraDroidControllerActivity.KEY_ACTION_DOWN)) {
			SharedPreferences spfGamePadCyclicTrim = getContext().getSharedPreferences(getSpfGamePadCyclicTrim(), Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = spfGamePadCyclicTrim.edit();
			cyclicTrimUpdateStep = getCyclicTrimStep();		
			rudderTrimPosition = getRudderTrimPosition();
			elevatorTrimPosition = getElevatorTrimPosition();
			
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					trimPositionUpdateDirection = 1.0f;
					// Clamps at 1; for example, with a step of 0.05 a trim of 0.98 becomes
					// min(1.03, 1) = 1.0.
					rudderTrimPosition = Math.min((rudderTrimPosition + (cyclicTrimUpdateStep * trimPositionUpdateDirection)), 1.0f);
					setRudderTrimPosition(rudderTrimPosition);
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					trimPositionUpdateDirection = -1.0f;
					rudderTrimPosition = Math.max((rudderTrimPosition + (cyclicTrimUpdateStep * trimPositionUpdateDirection)), -1.0f);
					setRudderTrimPosition(rudderTrimPosition);
					break;
				// Down adds to the trim because a larger elevator position moves the nobb lower on
				// screen, as its top margin grows with Y.
				case KeyEvent.KEYCODE_DPAD_DOWN:
					trimPositionUpdateDirection = 1.0f;
					elevatorTrimPosition = Math.min((elevatorTrimPosition + (cyclicTrimUpdateStep * trimPositionUpdateDirection)), 1.0f);
					Log.i(LOG_TAG, ": cyclicTrimUpdateStep: " + (cyclicTrimUpdateStep * trimPositionUpdateDirection) + " - trimPositionUpdateDirection: " + trimPositionUpdateDirection + " - elevatorTrimPosition: " + elevatorTrimPosition);
					setElevatorTrimPosition(elevatorTrimPosition);
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					trimPositionUpdateDirection = -1.0f;
					elevatorTrimPosition = Math.max((elevatorTrimPosition + (cyclicTrimUpdateStep * trimPositionUpdateDirection)), -1.0f);
					Log.i(LOG_TAG, ": cyclicTrimUpdateStep: " + (cyclicTrimUpdateStep * trimPositionUpdateDirection) + " - trimPositionUpdateDirection: " + trimPositionUpdateDirection + " - elevatorTrimPosition: " + elevatorTrimPosition);
					setElevatorTrimPosition(elevatorTrimPosition);
					break;
			}
			
			// Both trims are written even when only one moved, and a key outside the four d-pad
			// cases still rewrites the current values and recentres the nobb.
			settingsEditor.putFloat(KEY_RUDDER_TRIM, rudderTrimPosition);
			settingsEditor.putFloat(KEY_ELEVATOR_TRIM, elevatorTrimPosition);
			
			Log.i(LOG_TAG, "spfGamePadCyclicTrim: " + getSpfGamePadCyclicTrim() + " - rudderTrimPosition: " + rudderTrimPosition + " - elevatorTrimPosition: " + elevatorTrimPosition);
			
			// The L1 preset is moved onto the new trim in memory only (stick 0 lands on the trim);
			// the buttons preferences file is not written here.
			_l1PresetPositions.put(ObviRoGamePadSettings.KEY_L1_RUDDER, 0.0f);		
			_l1PresetPositions.put(ObviRoGamePadSettings.KEY_L1_ELEVATOR, 0.0f);

			// Centres the stick input, which the mapping puts on the new trim, so the nobb
			// reflects it at once.
			setJoystickNobbPositions(0.0f, 0.0f);
			
			// Committed synchronously after the nobb is redrawn; the new trim is already in the
			// fields, so the display does not wait on storage.
			settingsEditor.commit();
		}			
	}	

	/**
	 * Expects the pad's width and height, with the rudder nobb already measured. With an
	 * unmeasured nobb the offsets are 0, and the nobb's corner rather than its centre sits on the
	 * computed point. Example: a 400x400 pad with a 40x60 nobb gives centre 200,200, offsets
	 * 20,30, margins 180,170, and an elevator bar 20 high whose top is at 190.
	 */
	public void setUpJoystickNobb(int width, int height) {
		int rudderNobbWidth;
		int rudderNobbHeight;
		LayoutParams daRudderNobbLayoutParams;
		LayoutParams daElevatorNobbLayoutParams;
		
		_joystickPadCenterWidth = (width / 2);
		_joystickPadCenterHeight = (height / 2);
		
		rudderNobbWidth = _daRudderNobb.getMeasuredWidth();
		rudderNobbHeight = _daRudderNobb.getMeasuredHeight();
		
		_rudderNobbOffsetWidth = (rudderNobbWidth / 2);
		_rudderNobbOffsetHeight = (rudderNobbHeight / 2);

		_rudderNobbCenterMarginLeft = _joystickPadCenterWidth - _rudderNobbOffsetWidth;
		_rudderNobbCenterMarginTop = _joystickPadCenterHeight - _rudderNobbOffsetHeight;

		_cyclicNobbOffsetHeight = (rudderNobbHeight / 3);
		
		daRudderNobbLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		daRudderNobbLayoutParams.leftMargin = _rudderNobbCenterMarginLeft;
		daRudderNobbLayoutParams.topMargin = _rudderNobbCenterMarginTop;
		daRudderNobbLayoutParams.rightMargin = -250;
		daRudderNobbLayoutParams.bottomMargin = -250;
		_daRudderNobb.setLayoutParams(daRudderNobbLayoutParams);

		daElevatorNobbLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		daElevatorNobbLayoutParams.height = _cyclicNobbOffsetHeight;
		daElevatorNobbLayoutParams.leftMargin = -250;
		daElevatorNobbLayoutParams.topMargin = _rudderNobbCenterMarginTop + _cyclicNobbOffsetHeight;
		daElevatorNobbLayoutParams.rightMargin = -250;
		daElevatorNobbLayoutParams.bottomMargin = -250;
		_daElevatorNobb.setLayoutParams(daElevatorNobbLayoutParams);
		
		// Places the nobb at the default control value on both axes through the normal mapping, so
		// the stored trim applies from the first draw.
		setJoystickNobbPositions(getDfltGamepadControlPosition(), getDfltGamepadControlPosition());
	}

	/**
	 * Inflating with this as root attaches the layout to this view and returns it, so
	 * _obviRoCyclicNobb is this view itself.
	 */
	private void init(Context context, AttributeSet attrs) { 	
		LayoutInflater inflater;
	
		_context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    _obviRoCyclicNobb = (RelativeLayout)inflater.inflate(R.layout.droid_apps_cyclic_nobb, this);
	    
	    // Skipped in the layout editor, where resources, preferences and child lookups are not
	    // loaded.
	    if (!this.isInEditMode()) {
		    // Order matters. Views come first because setSharedPreferences ends with
		    // setL1ActionStatus, which writes to the status text view. Resources come before
		    // preferences because they supply the file names, the defaults and the status text
		    // map.
		    getRequiredViews(); 
		    getRequiredResources();
		    setSharedPreferences();
	    }
	}

    private void getRequiredResources() {
	    Resources resources = _context.getResources();
		TypedValue typedValue;

// Default Gamepad Control Position
		typedValue = new TypedValue();
	    // Passing true resolves references; getFloat reads the dimen as a plain float value.
	    resources.getValue(R.dimen.dflt_gamepad_control_position, typedValue, true);
	    setDfltGamepadControlPosition(typedValue.getFloat());

	// Shared Preferences
	    setSpfGamePadBtnsSettings(resources.getString(R.string.spf_gamepad_btns_settings));

// Cyclic Trim
		setSpfGamePadCyclicTrim(resources.getString(R.string.spf_gamepad_cyclic_trim));
		
		typedValue = new TypedValue();
	    resources.getValue(R.dimen.dflt_cyclic_trim, typedValue, true);
	    setDfltCyclicTrim(typedValue.getFloat());

		typedValue = new TypedValue();
	    resources.getValue(R.dimen.cyclic_trim_step, typedValue, true);
	    setCyclicTrimStep(typedValue.getFloat());
		
// L1 button status		
		_l1BtnsPositions.put(CameraDroidControllerActivity.KEY_ACTION_UP, R.string.txt_btn_up);
		_l1BtnsPositions.put(CameraDroidControllerActivity.KEY_ACTION_DOWN, R.string.txt_btn_updown);
    }

    private void getRequiredViews() {
		_daRudderNobb = (ImageView)_obviRoCyclicNobb.findViewById(R.id.obviRoRudderNobb);
		_daElevatorNobb = (FrameLayout)_obviRoCyclicNobb.findViewById(R.id.obviRoElevatorNobb);
		_fldTxtCyclicButtons =(TextView)_obviRoCyclicNobb.findViewById(R.id.fldTxtCyclicButtons);
    }    
	
    private void setSharedPreferences() {
    	SharedPreferences spfGamePadButtons;
    	SharedPreferences spfGamePadCyclicTrim;
    	
    	spfGamePadButtons = _context.getSharedPreferences(getSpfGamePadBtnsSettings(), Context.MODE_PRIVATE);
    	spfGamePadCyclicTrim = _context.getSharedPreferences(getSpfGamePadCyclicTrim(), Context.MODE_PRIVATE);
    	
    	// Missing keys fall back to the default trim from resources.
    	setRudderTrimPosition(spfGamePadCyclicTrim.getFloat(KEY_RUDDER_TRIM, getDfltCyclicTrim()));
    	setElevatorTrimPosition(spfGamePadCyclicTrim.getFloat(KEY_ELEVATOR_TRIM, getDfltCyclicTrim()));

    	Float rudderTrimPosition = spfGamePadCyclicTrim.getFloat(KEY_RUDDER_TRIM, getDfltCyclicTrim());
    	Float elevatorTrimPosition = spfGamePadCyclicTrim.getFloat(KEY_ELEVATOR_TRIM, getDfltCyclicTrim());
    	
    	Log.i(LOG_TAG, "spfGamePadCyclicTrim: " + getSpfGamePadCyclicTrim() + " - rudderTrimPosition: " + rudderTrimPosition + " - elevatorTrimPosition: " + elevatorTrimPosition);
    	
		// L1 presets fall back to the default control position when the buttons file has no entry.
		float rudderTrimPositionL1 = spfGamePadButtons.getFloat(ObviRoGamePadSettings.KEY_L1_RUDDER, getDfltGamepadControlPosition());
		float elevatorTrimPositionL1 = spfGamePadButtons.getFloat(ObviRoGamePadSettings.KEY_L1_ELEVATOR, getDfltGamepadControlPosition());
		
		_l1PresetPositions.put(ObviRoGamePadSettings.KEY_L1_RUDDER, rudderTrimPositionL1);
		_l1PresetPositions.put(ObviRoGamePadSettings.KEY_L1_ELEVATOR, elevatorTrimPositionL1);

		// Starts released, so motion events move the nobb straight away.
		setL1ActionStatus(CameraDroidControllerActivity.KEY_ACTION_UP);    	
    }
        
    /**
     * Maps stick values in -1..1 so that 0 lands on the trim and each end still lands on its pad
     * edge. The span on the side the trim leans toward shrinks by the trim, and the other side
     * grows by it. Example with rudder trim 0.2: x=1 gives 1*(1-0.2)+0.2=1.0, x=-1 gives
     * -1*(1+0.2)+0.2=-1.0, and x=0 gives 0.2.
     */
    private void setJoystickNobbPositions(float xjoystickPos, float yjoystickPos) {
    	int xPosition;
    	int yPosition;
    	float xRelativePos;
    	float yRelativePos;
    	float elevatorSense;
    	float rudderSense;
    	LayoutParams rudderNobbLayoutParams;
    	LayoutParams elevatorNobbLayoutParams;
    	
    	elevatorSense = (yjoystickPos < 0) ? 1.0f : -1.0f ;
    	rudderSense = (xjoystickPos < 0) ? 1.0f : -1.0f ;
    	
    	yRelativePos = (yjoystickPos * (elevatorSense * getElevatorTrimPosition() + 1.0f)) + getElevatorTrimPosition();
    	xRelativePos = (xjoystickPos * (rudderSense * getRudderTrimPosition() + 1.0f)) + getRudderTrimPosition();

    	Log.i(LOG_TAG, "setJoystickNobbPositions: xRelativePos: " + xRelativePos);
    	Log.i(LOG_TAG, "setJoystickNobbPositions: yRelativePos: " + yRelativePos);
    	
    	setRudderRelativePosition(xRelativePos);    	
    	setElevatorRelativePosition(yRelativePos);
    	    	
   	    // Example: pad width 400 (centre 200), nobb width 40 (offset 20), and relative 0.5 give a
   	    // left margin of round(200+100-20)=280.
   	    xPosition = Math.round(_joystickPadCenterWidth + (_joystickPadCenterWidth * xRelativePos) - _rudderNobbOffsetWidth);
   	    yPosition = Math.round(_joystickPadCenterHeight + (_joystickPadCenterHeight * yRelativePos) - _rudderNobbOffsetHeight);

	    rudderNobbLayoutParams = (LayoutParams) _daRudderNobb.getLayoutParams();
	    rudderNobbLayoutParams.leftMargin = xPosition;
	    rudderNobbLayoutParams.topMargin = yPosition;
	    rudderNobbLayoutParams.bottomMargin = -250;
	    rudderNobbLayoutParams.rightMargin = -250;
	    _daRudderNobb.setLayoutParams(rudderNobbLayoutParams);
  	    
  	    elevatorNobbLayoutParams = (LayoutParams) _daElevatorNobb.getLayoutParams();
  	    elevatorNobbLayoutParams.leftMargin = -250;
  	    // The elevator bar follows only the Y result and keeps the same third-height drop below
  	    // the rudder nobb's top used in setUpJoystickNobb.
  	    elevatorNobbLayoutParams.topMargin = yPosition + _cyclicNobbOffsetHeight;
  	    elevatorNobbLayoutParams.bottomMargin = -250;
  	    elevatorNobbLayoutParams.rightMargin = -250;
	    _daElevatorNobb.setLayoutParams(elevatorNobbLayoutParams);
	}
    
	public String getSpfGamePadBtnsSettings() {
		return _spfGamePadBtnsSettings;
	}
	
	public void setSpfGamePadBtnsSettings(String spfGamePadBtnsSettings) {
		_spfGamePadBtnsSettings = spfGamePadBtnsSettings;
	}
	
	public float getDfltGamepadControlPosition() {
		return _dfltGamepadControlPosition;
	}

	public void setDfltGamepadControlPosition(float dfltGamepadControlPosition) {
		_dfltGamepadControlPosition = dfltGamepadControlPosition;
	}
	
	public String getL1ActionStatus() {
		return _l1ActionStatus;
	}
	
	public void setL1ActionStatus(String l1ActionStatus) {
		_l1ActionStatus = l1ActionStatus;
		// The status must be one of the two keys in _l1BtnsPositions; any other value gets null,
		// which cannot be unboxed to the int resource id and throws.
		_fldTxtCyclicButtons.setText(_l1BtnsPositions.get(l1ActionStatus));
	}
	
	public String getRudderRelativePosition() {
		// Returns text from the shared formatter rather than the float, so callers get the display
		// form of the last mapped value.
		return ObviRoComponentsUtils.getFormattedFloatString(_rudderRelativePosition, 2, 2, 1, 3);
	}
	
	public void setRudderRelativePosition(Float rudderRelativePosition) {
		_rudderRelativePosition = rudderRelativePosition;
	}

	public String getElevatorRelativePosition() {
		return ObviRoComponentsUtils.getFormattedFloatString(_elevatorRelativePosition, 2, 2, 1, 3);
	}
	
	public void setElevatorRelativePosition(Float elevatorRelativePosition) {
		_elevatorRelativePosition = elevatorRelativePosition;
	}
	
	public float getDfltCyclicTrim() {
		return _dfltCyclicTrim;
	}

	public void setDfltCyclicTrim(float dfltCyclicTrim) {
		this._dfltCyclicTrim = dfltCyclicTrim;
	}

	public String getSpfGamePadCyclicTrim() {
		return _spfGamePadCyclicTrim;
	}
	
	public void setSpfGamePadCyclicTrim(String spfGamePadCyclicTrim) {
		_spfGamePadCyclicTrim = spfGamePadCyclicTrim;
	}

	public float getRudderTrimPosition() {
		return _rudderTrimPosition;
	}
	
	public void setRudderTrimPosition(float rudderTrimPosition) {
		_rudderTrimPosition = rudderTrimPosition;
	}
	
	public float getElevatorTrimPosition() {
		return _elevatorTrimPosition;
	}
	
	public void setElevatorTrimPosition(float elevatorTrimPosition) {
		_elevatorTrimPosition = elevatorTrimPosition;
	}
	
	public float getCyclicTrimStep() {
		return _cyclicTrimStep;
	}

	public void setCyclicTrimStep(float trimStep) {
		_cyclicTrimStep = trimStep;
	}
}
