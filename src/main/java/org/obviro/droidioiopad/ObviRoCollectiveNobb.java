/*
 * Collective stick view that mirrors two gamepad axes by moving two nobb images through their
 * layout margins. The aileron nobb moves horizontally and the thrust nobb vertically. The throttle
 * axis is rescaled around a trim value loaded from SharedPreferences. An R1 up/down state is
 * driven by BUTTON_8 and BUTTON_6: pressing while up jumps to stored preset positions, and while
 * the state is down the D-pad moves the trim and saves it. setUpJoystickNobb needs the measured
 * pad size and must run before positions mean anything, because every margin is computed from the
 * centre and offset values it sets.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.obviro.utils.ObviRoComponentsUtils;

/**
 * Collective stick view with an aileron nobb that moves horizontally and a thrust nobb that moves
 * vertically. Each instance has its own views and pad geometry.
 */
public class ObviRoCollectiveNobb extends RelativeLayout {

	private static final String LOG_TAG = "ObviRoCollectiveNobb";
	
	/**
	 * Key under which the trim is stored in the throttle-trim preference file.
	 */
	private final static String KEY_THROTTLE_TRIM = "THROTTLETRIM";

	/**
	 * Pixel geometry filled by setUpJoystickNobb from the pad size and the nobbs' measured sizes;
	 * it is zero before that call.
	 */
	private int _aileronNobbCenterMarginLeft;
	private int _aileronNobbOffsetWidth;
	private int _joystickPadCenterWidth;
	
	private int _aileronNobbOffsetHeight;
	private int _thrustNobbCenterMarginTop;
	private int _thrustNobbOffsetHeight;
	private int _joystickPadCenterHeight;
	
	private ImageView _daAileronNobb;
	
	private ImageView _daThrustNobb;
	
	private TextView _fldTxtCollectiveButtons;

	/**
	 * Maps the R1 state key to the string resource shown in the buttons label.
	 */
	private HashMap<String, Integer> _r1BtnsPositions;
	/**
	 * Aileron and throttle presets that BUTTON_8 jumps to, keyed by the ObviRoGamePadSettings
	 * keys.
	 */
	private HashMap<String, Float> _r1PresetPositions;

	private float _dfltGamepadControlPosition;
	private float _dfltThrottleTrim;
	/**
	 * Kept within -1 to 1 by D-pad changes; a value loaded from preferences is used as stored.
	 */
	private float _throttleTrimPosition;
	
	/**
	 * Last throttle value after trim scaling, not the raw axis.
	 */
	private float _throttleRelativePosition;
	
	private float _aileronRelativePosition;

	private float _throttleTrimStep;

	private RelativeLayout _obviRoCollectiveNobb;

	private Context _context;
	
	private String _spfGamePadThrottleTrim;
	/**
	 * Either KEY_ACTION_UP or KEY_ACTION_DOWN; it starts UP when preferences are loaded.
	 */
	private String _r1ActionStatus;
	private String _spfGamePadBtnsSettings;

	public ObviRoCollectiveNobb(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The maps must exist before init, because loading resources and preferences fills them.
		_r1BtnsPositions = new HashMap<String, Integer>();
		_r1PresetPositions = new HashMap<String, Float>();

		init(context, attrs);
	}

	/**
	 * Uses AXIS_Z as the horizontal aileron input and AXIS_RZ as the throttle input. The thrust
	 * nobb is focused first.
	 */
	public void updateJoystickNobbPosition(MotionEvent event){
		
		if(_daThrustNobb.isFocused() == false) {

			_daThrustNobb.requestFocus();
	 	}

		setJoystickNobbPositions(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
	}

	/**
	 * BUTTON_8 while R1 is up sets the state to down, jumping to the presets only if the action is
	 * a key-down. BUTTON_6 while R1 is down sets it back to up. All other keys are ignored.
	 */
	public void updateBtnsPosition(int keyCode, String action){

		String msgR1ActionStatus;
		
		if(_daThrustNobb.isFocused() == false) {

			_daThrustNobb.requestFocus();
	 	}
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_8:
			
			msgR1ActionStatus = getR1ActionStatus();
			
			if(msgR1ActionStatus.equals(CameraDroidControllerActivity.KEY_ACTION_UP)) {

				if (action.equals(CameraDroidControllerActivity.KEY_ACTION_DOWN)) {
				
					setJoystickNobbPositions(_r1PresetPositions.get(ObviRoGamePadSettings.KEY_R1_AILERON), _r1PresetPositions.get(ObviRoGamePadSettings.KEY_R1_THROTTLE));
				}
				setR1ActionStatus(CameraDroidControllerActivity.KEY_ACTION_DOWN);
			}
		
			break;
			
		case KeyEvent.KEYCODE_BUTTON_6:
		
			msgR1ActionStatus = getR1ActionStatus();
			
			if(msgR1ActionStatus.equals(CameraDroidControllerActivity.KEY_ACTION_DOWN)) {
				
				setR1ActionStatus(CameraDroidControllerActivity.KEY_ACTION_UP);
			}
		
			break;

		default:
			break;
		}
	}

	/**
	 * Acts only while R1 is down. D-pad up lowers the trim by one step, floored at -1, and D-pad
	 * down raises it, capped at 1. For example, trim 0.9 and step 0.2 on DPAD_DOWN gives min(1.1,
	 * 1) = 1.0. Any other key still saves the current trim and re-centres the nobbs.
	 */
	public void updateThrottleTrimPosition(int keyCode){
		
		SharedPreferences.Editor editor;
		
		float msgThrottleTrimStep;
		float msgThrottleTrimPosition;
		
		if(_daThrustNobb.isFocused() == false) {

			_daThrustNobb.requestFocus();
	 	}
		
		if(getR1ActionStatus().equals(CameraDroidControllerActivity.KEY_ACTION_DOWN)) { 
			
			editor = getContext().getSharedPreferences(getSpfGamePadThrottleTrim(), Context.MODE_PRIVATE).edit();
			
			msgThrottleTrimStep = getThrottleTrimStep();
			msgThrottleTrimPosition = getThrottleTrimPosition();
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				
				msgThrottleTrimPosition = Math.max(msgThrottleTrimPosition - msgThrottleTrimStep, -1.0f);

				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:

				msgThrottleTrimPosition = Math.min(msgThrottleTrimPosition + msgThrottleTrimStep, 1.0f);

				break;

			default:
				
				break;
			}
			
			setThrottleTrimPosition(msgThrottleTrimPosition);
			
			editor.putFloat(KEY_THROTTLE_TRIM, msgThrottleTrimPosition);

			// The in-memory R1 throttle preset follows the trim: stick 0 lands on it, so the next
			// BUTTON_8 jump goes to the new trim. The file write stores only the trim key.
			_r1PresetPositions.put(ObviRoGamePadSettings.KEY_R1_THROTTLE, 0.0f);

			// A throttle axis of 0 yields exactly the trim, so the thrust nobb is drawn at the new
			// trim.
			setJoystickNobbPositions(getDfltGamepadControlPosition(), 0.0f);
			
			// Synchronous write, done after the view has already been updated.
			editor.commit();
		}
	}
	
	/**
	 * Centres come from half the pad size and offsets from half the nobb sizes. For example, width
	 * 400 and an aileron nobb 40 wide give centre 200, offset 20 and left margin 180. It finishes
	 * by placing both nobbs at the default position.
	 */
	public void setUpJoystickNobb(int width, int height) {
		
		int daAileronNobbWidth;
		int daThrustNobbHeight;
		
		LayoutParams daAileronNobbParams;
		LayoutParams daThrustNobbParams;
		
		_joystickPadCenterWidth = width / 2;
		_joystickPadCenterHeight = height / 2;

		daAileronNobbWidth = _daAileronNobb.getMeasuredWidth();
		daThrustNobbHeight = _daThrustNobb.getMeasuredHeight();

		_aileronNobbOffsetWidth = daAileronNobbWidth / 2;
		_thrustNobbOffsetHeight = daThrustNobbHeight / 2;
		
		_aileronNobbCenterMarginLeft = width / 2 - _aileronNobbOffsetWidth;
		_thrustNobbCenterMarginTop = height / 2 - _thrustNobbOffsetHeight;

		daAileronNobbParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		daAileronNobbParams.leftMargin = _aileronNobbCenterMarginLeft;
		daAileronNobbParams.topMargin = 0;
		daAileronNobbParams.bottomMargin = 0;
		daAileronNobbParams.rightMargin = - 250;

		_daAileronNobb.setLayoutParams(daAileronNobbParams);
		
		daThrustNobbParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		daThrustNobbParams.leftMargin = 1;
		daThrustNobbParams.topMargin = _thrustNobbCenterMarginTop;
		daThrustNobbParams.bottomMargin = - 250;
		daThrustNobbParams.rightMargin = 1;

		_daThrustNobb.setLayoutParams(daThrustNobbParams);
		
		setJoystickNobbPositions(getDfltGamepadControlPosition(), getDfltGamepadControlPosition());
	}
	
	/**
	 * Inflates into this view. Edit mode stops there, so the preview never reads resources or
	 * preferences. Views are found before preferences load, because setting the R1 state writes to
	 * the label.
	 */
	private void init(Context context, AttributeSet attrs) {

        _context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _obviRoCollectiveNobb = (RelativeLayout)inflater.inflate(R.layout.droid_apps_collective_nobb, this);

        if(isInEditMode() == false){

			getRequiredViews();
			getRequiredResources();
			setSharedPreferences();
		}
	}

	private void getRequiredResources() {
		
		Resources res;
		
		TypedValue outValue;
		
		res = _context.getResources();

		outValue = new TypedValue();
		// Reads the float values stored as dimension resources; a fresh TypedValue is used for
		// each read.
		res.getValue(R.dimen.dflt_gamepad_control_position, outValue, true);
		setDfltGamepadControlPosition(outValue.getFloat());

		setSpfGamePadBtnsSettings(res.getString(R.string.spf_gamepad_btns_settings));
		setSpfGamePadThrottleTrim(res.getString(R.string.spf_gamepad_collective_trim));

		outValue = new TypedValue();
		res.getValue(R.dimen.dflt_throttle_trim, outValue, true);
		setDfltThrottleTrim(outValue.getFloat());

		outValue = new TypedValue();
		res.getValue(R.dimen.throttle_trim_step, outValue, true);
		setThrottleTrimStep(outValue.getFloat());
		
		// Label text for each R1 state; setR1ActionStatus needs both entries.
		_r1BtnsPositions.put(CameraDroidControllerActivity.KEY_ACTION_UP, R.string.txt_btn_up);
		_r1BtnsPositions.put(CameraDroidControllerActivity.KEY_ACTION_DOWN, R.string.txt_btn_updown);
	}

	private void getRequiredViews() {
		
		_daAileronNobb = (ImageView)_obviRoCollectiveNobb.findViewById(R.id.obviRoAileronNobb);
		
		_daThrustNobb = (ImageView)_obviRoCollectiveNobb.findViewById(R.id.obviRoThrustNobb);
		
		_fldTxtCollectiveButtons = (TextView)_obviRoCollectiveNobb.findViewById(R.id.fldTxtCollectiveButtons);
	}

	/**
	 * Loads the trim, falling back to the resource default, and the two R1 presets, falling back
	 * to the default control position. It then sets R1 up, which also updates the label.
	 */
	private void setSharedPreferences() {

		SharedPreferences spfGamePadBtnsSettings;
		SharedPreferences spfGamePadThrottleTrim;
		
		float msgSpfR1T;
		float msgSpfR1A;
		
		spfGamePadBtnsSettings = _context.getSharedPreferences(getSpfGamePadBtnsSettings(),
				Context.MODE_PRIVATE);

		spfGamePadThrottleTrim = _context.getSharedPreferences(getSpfGamePadThrottleTrim(),
				Context.MODE_PRIVATE);

		setThrottleTrimPosition(spfGamePadThrottleTrim.getFloat(KEY_THROTTLE_TRIM, getDfltThrottleTrim()));
		
		msgSpfR1T = spfGamePadBtnsSettings.getFloat(ObviRoGamePadSettings.KEY_R1_THROTTLE, getDfltGamepadControlPosition());
		msgSpfR1A = spfGamePadBtnsSettings.getFloat(ObviRoGamePadSettings.KEY_R1_AILERON, getDfltGamepadControlPosition());
		
		_r1PresetPositions.put(ObviRoGamePadSettings.KEY_R1_THROTTLE, msgSpfR1T);
		_r1PresetPositions.put(ObviRoGamePadSettings.KEY_R1_AILERON, msgSpfR1A);
		
		setR1ActionStatus(CameraDroidControllerActivity.KEY_ACTION_UP);
	}
	
	/**
	 * Stores both relative positions and moves both nobbs to match. The vertical margin ends up
	 * subtracting both the aileron height offset and the thrust offset.
	 */
	private void setJoystickNobbPositions(float axisX, float axisY) {

		float nobbY;
		float throttleTrimPosition;
		
		int msgThrottleMarginTop;
		
		int msgAileronMarginLeft;
		
		LayoutParams daAileronNobbParams;
		LayoutParams daThrustNobbParams;
		
		// The sign is chosen so that each half of the axis range is stretched to the distance
		// between the trim and its end.
		nobbY = axisY < 0.0f ? 1.0f : -1.0f;
		throttleTrimPosition = getThrottleTrimPosition();

		// Scale the axis around the trim so the full range still reaches -1 and 1.
		nobbY = throttleTrimPosition + (nobbY * throttleTrimPosition + 1.0f) * axisY;

		setThrottleRelativePosition(nobbY);
		setAileronRelativePosition(axisX);
		
		// Maps -1 to 1 across the pad width. With centre 200 and offset 20, axisX 0.5 gives 200 +
		// 100 - 20 = 280.
		msgAileronMarginLeft = Math.round(_joystickPadCenterWidth + _joystickPadCenterWidth * axisX
				- _aileronNobbOffsetWidth);
		
		msgThrottleMarginTop = Math.round(_joystickPadCenterHeight + _joystickPadCenterHeight * nobbY
				- _aileronNobbOffsetHeight);

		daAileronNobbParams = (LayoutParams) _daAileronNobb.getLayoutParams();
		daAileronNobbParams.leftMargin = msgAileronMarginLeft;
		daAileronNobbParams.topMargin = 0;
		daAileronNobbParams.rightMargin = - 250;
		daAileronNobbParams.bottomMargin = 0;

		_daAileronNobb.setLayoutParams(daAileronNobbParams);
		
		daThrustNobbParams = (LayoutParams) _daThrustNobb.getLayoutParams();
		
		daThrustNobbParams.leftMargin = 1;
		daThrustNobbParams.topMargin = msgThrottleMarginTop - _thrustNobbOffsetHeight;
		daThrustNobbParams.bottomMargin = - 250;
		daThrustNobbParams.rightMargin = 1;

		_daThrustNobb.setLayoutParams(daThrustNobbParams);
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

	public String getR1ActionStatus() {
		return _r1ActionStatus;
	}

	/**
	 * The status must be a key in _r1BtnsPositions, or unboxing the missing resource id throws.
	 */
	public void setR1ActionStatus(String r1ActionStatus) {
		_r1ActionStatus = r1ActionStatus;
		
		_fldTxtCollectiveButtons.setText(_r1BtnsPositions.get(_r1ActionStatus).intValue());
	}
	
	/**
	 * The stored float is formatted by the shared utility before it is relayed.
	 */
	public String getThrottleRelativePosition() {
		return ObviRoComponentsUtils.getFormattedFloatString(_throttleRelativePosition, 2, 2, 1, 3);
	}

	/**
	 * Takes a boxed Float; a null argument throws when it is unboxed.
	 */
	public void setThrottleRelativePosition(Float throttleRelativePosition) {
		_throttleRelativePosition = throttleRelativePosition;
	}
	
	public String getAileronRelativePosition() {
		return ObviRoComponentsUtils.getFormattedFloatString(_aileronRelativePosition, 2, 2, 1, 3);
	}

	public void setAileronRelativePosition(Float aileronRelativePosition) {
		_aileronRelativePosition = aileronRelativePosition;
	}

	public float getDfltThrottleTrim() {
		return _dfltThrottleTrim;
	}

	public void setDfltThrottleTrim(float dfltThrottleTrim) {
		_dfltThrottleTrim = dfltThrottleTrim;
	}

	public String getSpfGamePadThrottleTrim() {
		return _spfGamePadThrottleTrim;
	}

	public void setSpfGamePadThrottleTrim(String spfGamePadThrottleTrim) {
		_spfGamePadThrottleTrim = spfGamePadThrottleTrim;
	}

	public float getThrottleTrimPosition() {
		return _throttleTrimPosition;
	}

	public void setThrottleTrimPosition(float throttleTrimPosition) {
		_throttleTrimPosition = throttleTrimPosition;
	}

	public float getThrottleTrimStep() {
		return _throttleTrimStep;
	}

	public void setThrottleTrimStep(float throttleTrimStep) {
		_throttleTrimStep = throttleTrimStep;
	}
}
