/*
 * Custom LinearLayout that inflates a telemetry layout, starts hidden, and turns gamepad key codes
 * into a switch selection. Setup runs in a fixed order: resource defaults come first because they
 * name the preferences file and supply fallbacks, then the text field, then the switch tables
 * built from SharedPreferences, ending with selection of the stored default switch. A key code
 * goes through _gamePadKeyCodeSwitches to a switch key. That key picks the label shown in the text
 * field and the position kept in _switchRelPos, and getSwitchRelPos returns that position
 * formatted as text.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.obviro.utils.ObviRoComponentsUtils;

/**
 * Shows the label of the selected gamepad switch and keeps that switch's relative position. Each
 * instance's init fills its own switch tables.
 */
public class ObviRoIoIoTelemetry extends LinearLayout {
	private static final String LOG_TAG = "ObviRoIoIoTelemetry";
	private TextView _fldTxtIoIoTelemetrySwitch; 
	private String _keyDefaultSwitch;
	/**
	 * Maps a switch key to a gamepad key code; after setup it holds the BUTTON_1..4 codes and is
	 * used only to select the default switch.
	 */
	private HashMap<String, Integer> _gamePadSwitchKeyCodes = new HashMap<String, Integer>();
	/**
	 * Maps a key code to a switch key; SparseArray takes int keys without boxing and holds both
	 * the A/B/X/Y codes and the 1..4 codes, eight entries in all.
	 */
	private SparseArray<String> _gamePadKeyCodeSwitches = new SparseArray<String>();
	/**
	 * Map a switch key to its label and to its position, both loaded from preferences with
	 * resource defaults.
	 */
	private HashMap<String, String> _gamePadSwitchLabels = new HashMap<String, String>();
	private HashMap<String, Float> _gamePadSwitchPositions = new HashMap<String, Float>();	
	private Context _context;
    private View _vDaIoIoTelemetry;
    private String _spfGamePadBtnsSettings;
    private String _spfGamePadSwitchSettings;
    private float _dfltGamepadControlPosition;
    private String _dfltFldTxtSwitch;
    /**
     * Position of the switch selected last; setup sets it through the default selection, and each
     * switch key replaces it.
     */
    private float _switchRelPos;
    private float _dfltFpvTelemetryValue;

    public ObviRoIoIoTelemetry(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		Log.i(LOG_TAG, "ObviRoIoIoTelemetry ***");
	}

    public void updateFpvTelemetry(HashMap<String, String> telemetry) {
	}
    public void setSwitchDefaultRelPos() {
    	// The stored default switch key must be one of KEY_S1..KEY_S4; any other value gives a
    	// null code, and unboxing it throws NullPointerException.
    	updateSwitchPosition(_gamePadSwitchKeyCodes.get(_keyDefaultSwitch));
    }
	/**
	 * Example: KEYCODE_BUTTON_B maps to KEY_S2, so the S2 label is shown and the S2 position is
	 * stored. The key code must be one of the eight mapped codes; an unknown code yields a null
	 * switch name and a null position, and unboxing that throws NullPointerException.
	 */
	public void updateSwitchPosition(int keyCode) {
		// Focus is requested before the text changes, and only when the field does not already
		// hold it.
		if(!_fldTxtIoIoTelemetrySwitch.isFocused()){
    		_fldTxtIoIoTelemetrySwitch.requestFocus();
    	}
		String switchName = _gamePadKeyCodeSwitches.get(keyCode);
		String switchLabel = _gamePadSwitchLabels.get(switchName);
		_switchRelPos = _gamePadSwitchPositions.get(switchName);
		_fldTxtIoIoTelemetrySwitch.setText(switchLabel);
	}
	public String getSwitchRelPos() {
		// Formatting is done by ObviRoComponentsUtils; callers get the position of the last
		// selected switch as text.
		return ObviRoComponentsUtils.getFormattedFloatString(_switchRelPos, 2, 2, 1 , 3);
	}
	public void setViewVisibility(int visibility) {
		_vDaIoIoTelemetry.setVisibility(visibility);   
    	
    }
	private void init(Context context, AttributeSet attrs) {
		_context = context;
		LayoutInflater inflaterIoIoPinsTelemetry = (LayoutInflater)context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vDaIoIoTelemetry = inflaterIoIoPinsTelemetry.inflate(org.obviro.droidioiopad.R.layout.droid_apps_ioio_telemetry, this);
		if (!isInEditMode()) {
			// GONE keeps the panel out of the layout until a caller shows it, as
			// DroidIoIoBinaryViewer does in setBinaryViewer.
			setViewVisibility(View.GONE);
			getRequiredResources();
			getRequiredViews();
			setSharedPreferences();
		}
	}
	private void getRequiredViews() {
		_fldTxtIoIoTelemetrySwitch = 
        		(TextView) _vDaIoIoTelemetry.findViewById(org.obviro.droidioiopad.R.id.fldTxtIoIoTelemetrySwitch);
	}
protected void setPadsDimension(int imgBinaryWidth, int imgBinaryHeight) {
	}	
	private void getRequiredResources() {
		Resources resources = _context.getResources();
		
		TypedValue typedValue = new TypedValue();
		// These resources are read as plain floats, with references resolved.
		resources.getValue(org.obviro.droidioiopad.R.dimen.dflt_gamepad_control_position, typedValue, true);
		setDfltGamepadControlPosition(typedValue.getFloat());
		typedValue = new TypedValue();
		resources.getValue(org.obviro.droidioiopad.R.dimen.dflt_fpv_telemetry_value, typedValue, true);
		setDfltFpvTelemetryValue(typedValue.getFloat());
		
		setSpfGamePadBtnsSettings(resources.getString(org.obviro.droidioiopad.R.string.spf_gamepad_btns_settings));
		setSpfGamePadSwitchSettings(resources.getString(org.obviro.droidioiopad.R.string.spf_gamepad_switch_settings));
		setDfltFldTxtSwitch(resources.getString(org.obviro.droidioiopad.R.string.dflt_fld_txt_switch));
	}
	private void setSharedPreferences() {
		SharedPreferences sharedPreferences;
		// MODE_PRIVATE limits the file to this app; its name comes from the string resource loaded
		// in getRequiredResources, which must run first.
		sharedPreferences = _context.getSharedPreferences(getSpfGamePadSwitchSettings(), Context.MODE_PRIVATE);
		String lblS1 = sharedPreferences.getString(ObviRoGamePadSettings.KEY_S1_LABEL, getDfltFldTxtSwitch());
		// Missing labels fall back to the default switch text and missing positions to the default
		// control position, so every table entry is filled even when nothing is stored.
		Float posS1 = sharedPreferences.getFloat(ObviRoGamePadSettings.KEY_S1_POSITION, getDfltGamepadControlPosition());
		String lblS2 = sharedPreferences.getString(ObviRoGamePadSettings.KEY_S2_LABEL, getDfltFldTxtSwitch());
		Float posS2 = sharedPreferences.getFloat(ObviRoGamePadSettings.KEY_S2_POSITION, getDfltGamepadControlPosition());
		String lblS3 = sharedPreferences.getString(ObviRoGamePadSettings.KEY_S3_LABEL, getDfltFldTxtSwitch());
		Float posS3 = sharedPreferences.getFloat(ObviRoGamePadSettings.KEY_S3_POSITION, getDfltGamepadControlPosition());
		String lblS4 = sharedPreferences.getString(ObviRoGamePadSettings.KEY_S4_LABEL, getDfltFldTxtSwitch());
		Float posS4 = sharedPreferences.getFloat(ObviRoGamePadSettings.KEY_S4_POSITION, getDfltGamepadControlPosition());
		// With no stored default switch, S1 is selected.
		_keyDefaultSwitch = sharedPreferences.getString(ObviRoGamePadSettings.KEY_DEFAULT_SWITCH, ObviRoGamePadSettings.KEY_S1);
		_gamePadSwitchLabels.put(ObviRoGamePadSettings.KEY_S1, lblS1);
		_gamePadSwitchLabels.put(ObviRoGamePadSettings.KEY_S2, lblS2);
		_gamePadSwitchLabels.put(ObviRoGamePadSettings.KEY_S3, lblS3);
		_gamePadSwitchLabels.put(ObviRoGamePadSettings.KEY_S4, lblS4);
		_gamePadSwitchPositions.put(ObviRoGamePadSettings.KEY_S1, posS1);
		_gamePadSwitchPositions.put(ObviRoGamePadSettings.KEY_S2, posS2);
		_gamePadSwitchPositions.put(ObviRoGamePadSettings.KEY_S3, posS3);
		_gamePadSwitchPositions.put(ObviRoGamePadSettings.KEY_S4, posS4);		
		// Switch <-> gamepad button key code mappings
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S1, KeyEvent.KEYCODE_BUTTON_A);
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S2, KeyEvent.KEYCODE_BUTTON_B);
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S3, KeyEvent.KEYCODE_BUTTON_X);
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S4, KeyEvent.KEYCODE_BUTTON_Y);
		// These reverse entries let updateSwitchPosition resolve a pressed key to its switch.
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_A, ObviRoGamePadSettings.KEY_S1);
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_B, ObviRoGamePadSettings.KEY_S2);
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_X, ObviRoGamePadSettings.KEY_S3);
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_Y, ObviRoGamePadSettings.KEY_S4);
		// These puts replace the forward codes BUTTON_A..Y with BUTTON_1..4, so setSwitchDefaultRelPos
		// always uses BUTTON_1..4. The reverse map keeps both sets, so either code set resolves to
		// the same switch.
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S1, KeyEvent.KEYCODE_BUTTON_1);
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S2, KeyEvent.KEYCODE_BUTTON_2);
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S3, KeyEvent.KEYCODE_BUTTON_3);
		_gamePadSwitchKeyCodes.put(ObviRoGamePadSettings.KEY_S4, KeyEvent.KEYCODE_BUTTON_4);
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_1, ObviRoGamePadSettings.KEY_S1);
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_2, ObviRoGamePadSettings.KEY_S2);
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_3, ObviRoGamePadSettings.KEY_S3);
		_gamePadKeyCodeSwitches.put(KeyEvent.KEYCODE_BUTTON_4, ObviRoGamePadSettings.KEY_S4);
		// Runs last because it needs the maps filled and the text field found.
		setSwitchDefaultRelPos();
	}

	public String getSpfGamePadBtnsSettings() {
		return _spfGamePadBtnsSettings;
	}

	public void setSpfGamePadBtnsSettings(String spfGamePadBtnsSettings) {
		this._spfGamePadBtnsSettings = spfGamePadBtnsSettings;
	}
	public String getSpfGamePadSwitchSettings() {
		return _spfGamePadSwitchSettings;
	}

	public void setSpfGamePadSwitchSettings(String spfGamePadSwitchSettings) {
		this._spfGamePadSwitchSettings = spfGamePadSwitchSettings;
	}
	/**
	 * The value returned here is the fallback position for switches with no saved position.
	 */
	public float getDfltGamepadControlPosition() {
		return _dfltGamepadControlPosition;
	}

	public void setDfltGamepadControlPosition(float dfltGamepadControlPosition) {
		this._dfltGamepadControlPosition = dfltGamepadControlPosition;
	}
	
	public String getDfltFldTxtSwitch() {
		return _dfltFldTxtSwitch;
	}

	public void setDfltFldTxtSwitch(String dfltFldTxtSwitch) {
		this._dfltFldTxtSwitch = dfltFldTxtSwitch;
	}
	public float getDfltFpvTelemetryValue() {
		return _dfltFpvTelemetryValue;
	}

	public void setDfltFpvTelemetryValue(float dfltFpvTelemetryValue) {
		this._dfltFpvTelemetryValue = dfltFpvTelemetryValue;
	}

}
