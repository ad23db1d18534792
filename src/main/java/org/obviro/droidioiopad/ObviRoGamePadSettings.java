/*
 * Shows sixteen editable text fields and a four-button radio group for gamepad settings, loads
 * them from two SharedPreferences files and writes them back on request. Construction inflates the
 * layout. Outside the layout editor it then finds the views, reads the file names and fallback
 * values from resources, and fills the fields from storage. The L1 and R1 button values live in
 * one file, while switch labels, switch positions and the chosen default switch live in the other.
 * saveGamePadSettings parses the fields and commits both files, and resetGamePadSettings rereads
 * what is stored.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class ObviRoGamePadSettings extends RelativeLayout
{
	/**
	 * Keys of the buttons preferences file; each holds a float that setSharedPreferences shows as
	 * text and saveSharedPreferences parses back.
	 */
	public static final String KEY_L1_THROTTLE = "L1T";
	public static final String KEY_L1_AILERON = "L1A";
	public static final String KEY_L1_RUDDER = "L1R";
	public static final String KEY_L1_ELEVATOR = "L1E";
	public static final String KEY_R1_THROTTLE = "R1T";
	public static final String KEY_R1_AILERON = "R1A";
	public static final String KEY_R1_RUDDER = "R1R";
	public static final String KEY_R1_ELEVATOR = "R1E";
	/**
	 * Keys of the switches file: the LABEL keys hold strings and the POSITION keys below hold
	 * floats.
	 */
	public static final String KEY_S1_LABEL = "S1L";
	public static final String KEY_S2_LABEL = "S2L";
	public static final String KEY_S3_LABEL = "S3L";
	public static final String KEY_S4_LABEL = "S4L";
	public static final String KEY_S1_POSITION = "S1P";
	public static final String KEY_S2_POSITION = "S2P";
	public static final String KEY_S3_POSITION = "S3P";
	public static final String KEY_S4_POSITION = "S4P";

	/**
	 * These are values, not keys: one of the four is stored under KEY_DEFAULT_SWITCH to record
	 * which radio button is checked.
	 */
	public static final String KEY_S1 = "S1";
	public static final String KEY_S2 = "S2";
	public static final String KEY_S3 = "S3";
	public static final String KEY_S4 = "S4";
	/**
	 * Key in the switches file under which one of KEY_S1 to KEY_S4 is stored; S1 is assumed when
	 * it is absent.
	 */
	public static final String KEY_DEFAULT_SWITCH= "DS";

	/**
	 * Maps each default-switch radio button of this view to the value saved for it.
	 */
	private HashMap<RadioButton, String> _gamePadSwitchDefaultValues = new HashMap<RadioButton, String>();
	private EditText _fldGamePadSettingsL1T;
	private EditText _fldGamePadSettingsL1A;
	private EditText _fldGamePadSettingsL1R;
	private EditText _fldGamePadSettingsL1E;
	private EditText _fldGamePadSettingsR1T;
	private EditText _fldGamePadSettingsR1A;
	private EditText _fldGamePadSettingsR1R;
	private EditText _fldGamePadSettingsR1E;
	private EditText _fldGamePadSettingsS1Label;
	private EditText _fldGamePadSettingsS2Label;
	private EditText _fldGamePadSettingsS3Label;
	private EditText _fldGamePadSettingsS4Label;
	private EditText _fldGamePadSettingsS1Position;
	private EditText _fldGamePadSettingsS2Position;
	private EditText _fldGamePadSettingsS3Position;
	private EditText _fldGamePadSettingsS4Position;
	private RadioButton _rbGamePadSettingsSwitchDefaultS1;
	private RadioButton _rbGamePadSettingsSwitchDefaultS2;
	private RadioButton _rbGamePadSettingsSwitchDefaultS3;
	private RadioButton _rbGamePadSettingsSwitchDefaultS4;
	private RadioGroup _rgGamePadSettingsSwitchDefault;


	/**
	 * inflate with this view as root and attachment returns the root itself, so every findViewById
	 * below searches this view's own children.
	 */
	private View _vObviRoGamePadSettings;

	/**
	 * Preference file names read from string resources in getRequiredResources; they are null
	 * until that call.
	 */
	private String _spfGamePadBtnsSettings;
	private String _spfGamePadSwitchSettings;

	/**
	 * Fallback for every float field whose key is absent from storage, read from a float resource.
	 */
	private float _dfltGamepadControlPosition;
	private String _dfltLblSwitch;

	private Context _context;

	public ObviRoGamePadSettings(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public ObviRoGamePadSettings(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * A non-numeric float field makes this throw NumberFormatException to the caller.
	 */
	public void saveGamePadSettings()
	{
		saveSharedPreferences();
	}

	/**
	 * Reloads the fields from what is stored, so unsaved edits are lost; resource fallbacks appear
	 * only for keys that were never saved.
	 */
	public void resetGamePadSettings()
	{
		setSharedPreferences();
	}

	private void init(Context context, AttributeSet attrs)
	{
		_context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vObviRoGamePadSettings = inflater.inflate(
				R.layout.droid_ioio_gamepad_settings, this);

		// Skipped in the layout editor preview, where only the inflated layout is drawn. The three
		// calls must keep this order, because loading needs both the found views and the file
		// names and fallbacks.
		if (!isInEditMode())
		{
			getRequiredViews();
			getRequiredResources();
			setSharedPreferences();
		}
	}

	private void getRequiredViews()
	{
		_fldGamePadSettingsL1T = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsL1T);

		_fldGamePadSettingsL1A = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsL1A);

		_fldGamePadSettingsL1R = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsL1R);

		_fldGamePadSettingsL1E = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsL1E);

		_fldGamePadSettingsR1T = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsR1T);

		_fldGamePadSettingsR1A = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsR1A);

		_fldGamePadSettingsR1R = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsR1R);

		_fldGamePadSettingsR1E = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsR1E);
		
		_fldGamePadSettingsS1Label = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS1Label);
		
		_fldGamePadSettingsS2Label = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS2Label);
		
		_fldGamePadSettingsS3Label = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS3Label);
		
		_fldGamePadSettingsS4Label = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS4Label);
		
		_fldGamePadSettingsS1Position = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS1Position);
		
		_fldGamePadSettingsS2Position = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS2Position);
		
		_fldGamePadSettingsS3Position = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS3Position);
		
		_fldGamePadSettingsS4Position = (EditText) _vObviRoGamePadSettings
				.findViewById(R.id.fldGamePadSettingsS4Position);
		
		_rgGamePadSettingsSwitchDefault = (RadioGroup) _vObviRoGamePadSettings
				.findViewById(R.id.rgGamePadSettingsSwitchDefault);
		
		_rbGamePadSettingsSwitchDefaultS1 = (RadioButton) _vObviRoGamePadSettings
				.findViewById(R.id.rbGamePadSettingsSwitchDefaultS1);
		
		_rbGamePadSettingsSwitchDefaultS2 = (RadioButton) _vObviRoGamePadSettings
				.findViewById(R.id.rbGamePadSettingsSwitchDefaultS2);
		
		_rbGamePadSettingsSwitchDefaultS3 = (RadioButton) _vObviRoGamePadSettings
				.findViewById(R.id.rbGamePadSettingsSwitchDefaultS3);
		
		_rbGamePadSettingsSwitchDefaultS4 = (RadioButton) _vObviRoGamePadSettings
				.findViewById(R.id.rbGamePadSettingsSwitchDefaultS4);
		
		// Registers each radio button with the value saved for it; setDefaultSelectedSwitch and
		// getDefaultSelectedSwitchValue both rely on these four entries.
		_gamePadSwitchDefaultValues.put(_rbGamePadSettingsSwitchDefaultS1, KEY_S1);
		_gamePadSwitchDefaultValues.put(_rbGamePadSettingsSwitchDefaultS2, KEY_S2);
		_gamePadSwitchDefaultValues.put(_rbGamePadSettingsSwitchDefaultS3, KEY_S3);
		_gamePadSwitchDefaultValues.put(_rbGamePadSettingsSwitchDefaultS4, KEY_S4);
	}

	private void getRequiredResources()
	{
		Resources resources = _context.getResources();
		
		TypedValue dflt_gamepad_control_position = new TypedValue();
		// resolveRefs true follows references to the final value, and getFloat reads the raw data
		// as a float, so the resource must be a plain float value rather than a dimension with a
		// unit.
		resources.getValue(R.dimen.dflt_gamepad_control_position, dflt_gamepad_control_position, true);
		setDfltGamepadControlPosition(dflt_gamepad_control_position.getFloat());
		
		String spf_gamepad_btns_settings = resources.getString(R.string.spf_gamepad_btns_settings);
		setSpfGamePadBtnsSettings(spf_gamepad_btns_settings);

		String spf_gamepad_switch_settings = resources.getString(R.string.spf_gamepad_switch_settings);
		setSpfGamePadSwitchSettings(spf_gamepad_switch_settings);
		
		String dflt_fld_txt =  resources.getString(R.string.dflt_fld_txt_switch);
		setDfltLblSwitch(dflt_fld_txt);
	}

	private void setSharedPreferences()
	{
		SharedPreferences buttonsSP = _context.getSharedPreferences(
				getSpfGamePadBtnsSettings(), Context.MODE_PRIVATE);
		
		SharedPreferences switchesSP = _context.getSharedPreferences(
				getSpfGamePadSwitchSettings(), Context.MODE_PRIVATE);

		// Each stored float is turned into text with Float.toString, so a stored 1.5f shows as 1.5
		// and a whole 2f shows as 2.0; an absent key shows the resource fallback in the same form.
		String l1_throttle = Float.toString(buttonsSP.getFloat(KEY_L1_THROTTLE,
				getDfltGamepadControlPosition()));
		String l1_aileron = Float.toString(buttonsSP.getFloat(KEY_L1_AILERON,
				getDfltGamepadControlPosition()));
		String l1_rudder = Float.toString(buttonsSP.getFloat(KEY_L1_RUDDER,
				getDfltGamepadControlPosition()));
		String l1_elevator = Float.toString(buttonsSP.getFloat(KEY_L1_ELEVATOR,
				getDfltGamepadControlPosition()));

		String r1_throttle = Float.toString(buttonsSP.getFloat(KEY_R1_THROTTLE,
				getDfltGamepadControlPosition()));
		String r1_aileron = Float.toString(buttonsSP.getFloat(KEY_R1_AILERON,
				getDfltGamepadControlPosition()));
		String r1_rudder = Float.toString(buttonsSP.getFloat(KEY_R1_RUDDER,
				getDfltGamepadControlPosition()));
		String r1_elevator = Float.toString(buttonsSP.getFloat(KEY_R1_ELEVATOR,
				getDfltGamepadControlPosition()));

		// All four labels share one fallback string, so any unsaved labels show the same text.
		String s1_lblmsg = switchesSP.getString(KEY_S1_LABEL, getDfltLblSwitch());
		String s1_position = Float.toString(switchesSP.getFloat(KEY_S1_POSITION,
				getDfltGamepadControlPosition()));
		
		String s2_lblmsg = switchesSP.getString(KEY_S2_LABEL, getDfltLblSwitch());
		String s2_position = Float.toString(switchesSP.getFloat(KEY_S2_POSITION,
				getDfltGamepadControlPosition()));
		
		String s3_lblmsg = switchesSP.getString(KEY_S3_LABEL, getDfltLblSwitch());
		String s3_position = Float.toString(switchesSP.getFloat(KEY_S3_POSITION,
				getDfltGamepadControlPosition()));
		
		String s4_lblmsg = switchesSP.getString(KEY_S4_LABEL, getDfltLblSwitch());
		String s4_position = Float.toString(switchesSP.getFloat(KEY_S4_POSITION,
				getDfltGamepadControlPosition()));
		
		String dflt_switch = switchesSP.getString(KEY_DEFAULT_SWITCH, KEY_S1);

		_fldGamePadSettingsL1T.setText(l1_throttle);
		_fldGamePadSettingsL1A.setText(l1_aileron);
		_fldGamePadSettingsL1R.setText(l1_rudder);
		_fldGamePadSettingsL1E.setText(l1_elevator);

		_fldGamePadSettingsR1T.setText(r1_throttle);
		_fldGamePadSettingsR1A.setText(r1_aileron);
		_fldGamePadSettingsR1R.setText(r1_rudder);
		_fldGamePadSettingsR1E.setText(r1_elevator);
		
		_fldGamePadSettingsS1Label.setText(s1_lblmsg);
		_fldGamePadSettingsS2Label.setText(s2_lblmsg);
		_fldGamePadSettingsS3Label.setText(s3_lblmsg);
		_fldGamePadSettingsS4Label.setText(s4_lblmsg);
		
		_fldGamePadSettingsS1Position.setText(s1_position);
		_fldGamePadSettingsS2Position.setText(s2_position);
		_fldGamePadSettingsS3Position.setText(s3_position);
		_fldGamePadSettingsS4Position.setText(s4_position);
		
		setDefaultSelectedSwitch(dflt_switch);
	}
	
	private void setDefaultSelectedSwitch(String switchValue)
	{
		// Every registered button is set explicitly, so the result does not depend on HashMap
		// iteration order: only the matching button ends checked, and a value matching none of S1
		// to S4 leaves all four unchecked.
		for(RadioButton rb : _gamePadSwitchDefaultValues.keySet())
		{
			if(_gamePadSwitchDefaultValues.get(rb).equals(switchValue))
			{
				rb.setChecked(true);
			}
			else
			{
				rb.setChecked(false);
			}
		}		
	}
	
	private String getDefaultSelectedSwitchValue()
	{
		// The group reports -1 when nothing is checked, and findViewById then returns null. The
		// found view is looked up by identity in the map, so in that case, or for a checked view
		// that is not one of the four registered buttons, this returns null.
		int checkedRadioButtonId = _rgGamePadSettingsSwitchDefault.getCheckedRadioButtonId();
		RadioButton checkedRadioButton = (RadioButton) _vObviRoGamePadSettings.findViewById(checkedRadioButtonId);
	
		return _gamePadSwitchDefaultValues.get(checkedRadioButton);
	}

	/**
	 * Float.valueOf throws NumberFormatException on an empty or non-numeric field. Every value is
	 * parsed before either file is committed, so a bad one changes neither file.
	 */
	private void saveSharedPreferences()
	{
		// Both editors are opened first, and nothing they hold reaches storage until the commits
		// at the end.
		SharedPreferences.Editor buttonsSPE = getContext().getSharedPreferences(
				getSpfGamePadBtnsSettings(), Context.MODE_PRIVATE).edit();
		
		SharedPreferences.Editor switchesSPE = getContext().getSharedPreferences(
				getSpfGamePadSwitchSettings(), Context.MODE_PRIVATE).edit();

		float l1_throttle = Float.valueOf(_fldGamePadSettingsL1T.getText()
				.toString());
		float l1_aileron = Float.valueOf(_fldGamePadSettingsL1A.getText()
				.toString());
		float l1_rudder = Float.valueOf(_fldGamePadSettingsL1R.getText()
				.toString());
		float l1_elevator = Float.valueOf(_fldGamePadSettingsL1E.getText()
				.toString());

		float r1_throttle = Float.valueOf(_fldGamePadSettingsR1T.getText()
				.toString());
		float r1_aileron = Float.valueOf(_fldGamePadSettingsR1A.getText()
				.toString());
		float r1_rudder = Float.valueOf(_fldGamePadSettingsR1R.getText()
				.toString());
		float r1_elevator = Float.valueOf(_fldGamePadSettingsR1E.getText()
				.toString());
		
		
		buttonsSPE.putFloat(KEY_L1_THROTTLE, l1_throttle);
		buttonsSPE.putFloat(KEY_L1_AILERON, l1_aileron);
		buttonsSPE.putFloat(KEY_L1_RUDDER, l1_rudder);
		buttonsSPE.putFloat(KEY_L1_ELEVATOR, l1_elevator);

		buttonsSPE.putFloat(KEY_R1_THROTTLE, r1_throttle);
		buttonsSPE.putFloat(KEY_R1_AILERON, r1_aileron);
		buttonsSPE.putFloat(KEY_R1_RUDDER, r1_rudder);
		buttonsSPE.putFloat(KEY_R1_ELEVATOR, r1_elevator);
		
		
		// Labels are stored exactly as typed, even when empty.
		String s1_lblmsg = _fldGamePadSettingsS1Label.getText()
				.toString();
		float s1_position = Float.valueOf(_fldGamePadSettingsS1Position.getText().toString());
		
		String s2_lblmsg = _fldGamePadSettingsS2Label.getText()
				.toString();
		float s2_position = Float.valueOf(_fldGamePadSettingsS2Position.getText().toString());
		
		String s3_lblmsg = _fldGamePadSettingsS3Label.getText()
				.toString();
		float s3_position = Float.valueOf(_fldGamePadSettingsS3Position.getText().toString());
		
		String s4_lblmsg = _fldGamePadSettingsS4Label.getText()
				.toString();
		float s4_position = Float.valueOf(_fldGamePadSettingsS4Position.getText().toString());
		
		// SharedPreferences treats a null string as removal of the key, so a null from this call
		// makes the next load fall back to S1.
		String dflt_selected_switch = getDefaultSelectedSwitchValue();
		
		switchesSPE.putString(KEY_S1_LABEL, s1_lblmsg);
		switchesSPE.putFloat(KEY_S1_POSITION, s1_position);
		
		switchesSPE.putString(KEY_S2_LABEL, s2_lblmsg);
		switchesSPE.putFloat(KEY_S2_POSITION, s2_position);
		
		switchesSPE.putString(KEY_S3_LABEL, s3_lblmsg);
		switchesSPE.putFloat(KEY_S3_POSITION, s3_position);
		
		switchesSPE.putString(KEY_S4_LABEL, s4_lblmsg);
		switchesSPE.putFloat(KEY_S4_POSITION, s4_position);
		
		switchesSPE.putString(KEY_DEFAULT_SWITCH, dflt_selected_switch);

		// Both files are committed only once every field has been read.
		buttonsSPE.commit();
		// Each file's commit writes synchronously and on its own, so the buttons file stays saved
		// even if this second commit fails.
		switchesSPE.commit();
	}
	
	public String getSpfGamePadBtnsSettings()
	{
		return _spfGamePadBtnsSettings;
	}

	/**
	 * Changing a file name affects only later loads and saves; the fields are not reloaded.
	 */
	public void setSpfGamePadBtnsSettings(String spfGamePadBtnsSettings)
	{
		this._spfGamePadBtnsSettings = spfGamePadBtnsSettings;
	}
	
	public String getSpfGamePadSwitchSettings()
	{
		return _spfGamePadSwitchSettings;
	}

	public void setSpfGamePadSwitchSettings(String spfGamePadSwitchSettings)
	{
		this._spfGamePadSwitchSettings = spfGamePadSwitchSettings;
	}
	
	public float getDfltGamepadControlPosition()
	{
		return _dfltGamepadControlPosition;
	}

	/**
	 * Used only as the fallback on later loads; fields already filled keep their text.
	 */
	public void setDfltGamepadControlPosition(float dfltGamepadControlPosition)
	{
		this._dfltGamepadControlPosition = dfltGamepadControlPosition;
	}

	public String getDfltLblSwitch()
	{
		return _dfltLblSwitch;
	}

	public void setDfltLblSwitch(String dfltLblSwitch)
	{
		this._dfltLblSwitch = dfltLblSwitch;
	}
}
