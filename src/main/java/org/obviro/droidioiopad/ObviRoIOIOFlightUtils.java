/*
 * Builds a map of PWM pin settings from SharedPreferences in two steps: an index file names one
 * further preferences file per pin, and each of those files is read into a PWMPinItem. Any value
 * absent from a pin's file takes a default from the integer and string resources. Control types
 * for each pin come from ObviRoComponentsUtils.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

import org.obviro.utils.ObviRoComponentsUtils;

public class ObviRoIOIOFlightUtils
{
	/**
	 * Returns a collection with the settings for all available pins.
	 * The pin number is the key.
	 */
	public static SparseArray<PWMPinItem> getPwmPinItems(Context context)
	{
		Resources resources = context.getResources();
	
		String spf_pins_settings = resources.getString(R.string.spf_pins_settings);
		String dflt_value_setting = resources.getString(R.string.dflt_value_setting);
	
		int dflt_pin_number = resources.getInteger(R.integer.dflt_pin_number);
		int dflt_max_pwm = resources.getInteger(R.integer.dflt_max_pwm);
		int dflt_min_pwm = resources.getInteger(R.integer.dflt_min_pwm);
		int dflt_neutral_pwm = resources.getInteger(R.integer.dflt_neutral_pwm);
		int dflt_pin_dir_positive = resources.getInteger(R.integer.dflt_pin_dir_positive);
		String dflt_pin_output_method_pwm = resources.getString(R.string.dflt_pin_output_method_pwm);
		int dflt_pwm_freq = resources.getInteger(R.integer.dflt_pwm_freq);
		
		SparseArray<PWMPinItem> pinItemSettingsList = new SparseArray<PWMPinItem>();
	
		SharedPreferences pinsSP = context.getSharedPreferences(spf_pins_settings, Context.MODE_PRIVATE);
	
		// Only the index keys are iterated; the value under each key, not the key itself, names
		// the pin's own file.
		Set<String> pins = pinsSP.getAll().keySet();
	
		for (String key : pins)
		{
			// getString throws ClassCastException if an index entry was stored as a non-string
			// type.
			String pinKey = pinsSP.getString(key, dflt_value_setting);
			SharedPreferences pinControlsSP = context.getSharedPreferences(pinKey, Context.MODE_PRIVATE);
	
			HashMap<String, Integer> controlTypesMap = ObviRoComponentsUtils.getSharedPreferencesControlTypes(pinControlsSP);
	
			int pin_number = pinControlsSP.getInt(PWMPinsSettings.KEY_SHARED_PREFERENCES_PIN_NUMBER, dflt_pin_number);
			// The integer resource defaults are widened to float for the three PWM limits.
			float pin_max_pwm = pinControlsSP.getFloat(PWMPinsSettings.KEY_SHARED_PREFERENCES_MAX_PWM, dflt_max_pwm);
			float pin_min_pwm = pinControlsSP.getFloat(PWMPinsSettings.KEY_SHARED_PREFERENCES_MIN_PWM, dflt_min_pwm);
			float pin_neutral_pwm = pinControlsSP.getFloat(PWMPinsSettings.KEY_SHARED_PREFERENCES_NEUTRAL_PWM, dflt_neutral_pwm);
			int pin_direction = pinControlsSP.getInt(PWMPinsSettings.KEY_SHARED_PREFERENCES_PIN_DIRECTION, dflt_pin_dir_positive);
			String pin_output_method = pinControlsSP.getString(PWMPinsSettings.KEY_SHARED_PREFERENCES_PIN_OUTPUT_METHOD, dflt_pin_output_method_pwm);
			int pin_frequency = pinControlsSP.getInt(PWMPinsSettings.KEY_SHARED_PREFERENCES_PIN_FREQUENCY, dflt_pwm_freq);
	
			PWMPinItem pinItemSetting = new PWMPinItem();
	
			pinItemSetting.setControlTypes(controlTypesMap);
			pinItemSetting.setPinNumber(pin_number);
			pinItemSetting.setPinMaxPwm(pin_max_pwm);
			pinItemSetting.setPinMinPwm(pin_min_pwm);
			pinItemSetting.setPinNeutralPwm(pin_neutral_pwm);
			pinItemSetting.setPinDirection(pin_direction);
			pinItemSetting.setPinOutputMethod(pin_output_method);
			pinItemSetting.setPinFrequency(pin_frequency);
	
			// Entries are keyed by the stored pin number rather than the index key. Two files with
			// the same pin number keep only the one visited last, and keySet order is not defined.
			pinItemSettingsList.put(pin_number, pinItemSetting);
		}
		
		// An empty index file gives an empty array.
		return pinItemSettingsList;
	}
}
