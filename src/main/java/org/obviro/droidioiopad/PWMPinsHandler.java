/*
 * Computes each PWM pin's output from control inputs. The constructor loads the default PWM output
 * method and the pin table into static fields, so a new instance replaces them for all instances.
 * getPinItemsPwm mixes the inputs into each pin of that method through getSymmetricPinOutput. The
 * cut-off flag holds such pins at their neutral value.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;

import org.obviro.sockets.MsgParser;

public class PWMPinsHandler {

	private static SparseArray<PWMPinItem> _pwmPinItems;
	private static String _dfltPinOutputMethodPwm;
	private boolean _pwmPinsCutOff = false;
	private static Context _context;
	
	public PWMPinsHandler(Context context) {
		_context = context;
		getRequiredResources();
		_pwmPinItems = ObviRoIOIOFlightUtils.getPwmPinItems(_context);
	}
	
	public SparseArray<PWMPinItem> getPinItemsPwm(HashMap<String, String> inputs) {
		
		// Holds the same item objects as the static table, and those objects are changed in place.
		// Pins with another output method pass through with their previous output.
		SparseArray<PWMPinItem> calibratedPwmPinItems = new SparseArray<PWMPinItem>();
		
		int keysetArrayLength = _pwmPinItems.size();
		for (int i = 0; i < keysetArrayLength; i ++) {
			int pinNumber = _pwmPinItems.keyAt(i);
			PWMPinItem pwmPinItem = _pwmPinItems.get(pinNumber);
			
			HashMap<String, Integer> controlTypes = pwmPinItem.getControlTypes();
			// Every pin's map needs all five keys, or unboxing a null value throws.
			int throttle = controlTypes.get("T");
			int aileron = controlTypes.get("A");
			int rudder = controlTypes.get("R");
			int elevator = controlTypes.get("E");
			int switchControl = controlTypes.get("S");
			float pinNeutralPwmValue = pwmPinItem.getPinNeutralPwm();
			String pinOutputMethod = pwmPinItem.getPinOutputMethod();
			
			// Each active control starts from the previous result, so the order T, E, S, A, R
			// matters. With min 1000, max 2000, neutral 1500 and multipliers of 1, throttle 0.5
			// gives 1750, then elevator 0.5 adds 0.5 × 250 for 1875. A missing or non-numeric
			// input makes Float.valueOf throw.
			if(pinOutputMethod.equals(getDfltPinOutputMethodPwm())) {
				
				if(throttle != 0 && !_pwmPinsCutOff) {
					pinNeutralPwmValue = getSymmetricPinOutput(pwmPinItem, throttle, Float.valueOf(inputs.get(MsgParser.KEY_THROTTLE_POSITION)), pinNeutralPwmValue);
				}
				
				if(elevator != 0 && !_pwmPinsCutOff) {
					pinNeutralPwmValue = getSymmetricPinOutput(pwmPinItem, elevator, Float.valueOf(inputs.get(MsgParser.KEY_ELEVATOR_POSITION)), pinNeutralPwmValue);
				} 
				
				if(switchControl != 0 && !_pwmPinsCutOff) {
					pinNeutralPwmValue = getSymmetricPinOutput(pwmPinItem, switchControl, Float.valueOf(inputs.get(MsgParser.KEY_SWITCH_POSITION)), pinNeutralPwmValue);
				}
				
				if(aileron != 0 && !_pwmPinsCutOff) {
					pinNeutralPwmValue = getSymmetricPinOutput(pwmPinItem, aileron, Float.valueOf(inputs.get(MsgParser.KEY_AILERON_POSITION)), pinNeutralPwmValue);
				}
				
				if(rudder != 0 && !_pwmPinsCutOff) {
					pinNeutralPwmValue = getSymmetricPinOutput(pwmPinItem, rudder, Float.valueOf(inputs.get(MsgParser.KEY_RUDDER_POSITION)), pinNeutralPwmValue);
				}
				pwmPinItem.setPinOutput(pinNeutralPwmValue);
				
			}

			calibratedPwmPinItems.put(pinNumber, pwmPinItem);
			
		}			
			
		return calibratedPwmPinItems;
		
	}
	
	public boolean getPwmPinsCutOff() {
		return _pwmPinsCutOff;
	}
	
	public void setPwmPinsCutOff(boolean pwmPinsCutOff) {
		_pwmPinsCutOff = pwmPinsCutOff;
	}
	
	/**
	 * Scales multiplier × input by the room left toward max if the product is positive, or toward
	 * min if it is negative, and the room never drops below zero. For value 1500, min 1000,
	 * multiplier -1 and input 0.5, this gives -0.5 × 500, so 1250. The result stays within min and
	 * max only while the product lies within -1 to 1.
	 */
	private float getSymmetricPinOutput(PWMPinItem pwmPinItem,
			int controlMultiplier, float input, float pinOutputValue) {
		
		float delta;
		float pwmMax = pwmPinItem.getPinMaxPwm();
		float pwmMin = pwmPinItem.getPinMinPwm();
		
		if(input != 0) {
			
			delta = controlMultiplier * input;
			
			if (delta > 0) {
				delta *= Math.max(0, pwmMax - pinOutputValue);
			}
			else if (delta < 0) {
				delta *= Math.max(0, pinOutputValue - pwmMin);
			} else {
				delta = 0;
			}

		} else {
			delta = 0;
		}

		return pinOutputValue + delta;
	}

	private void getRequiredResources() {
		setDfltPinOutputMethodPwm(_context.getResources().getString(R.string.dflt_pin_output_method_pwm));
	}	

	public static String getDfltPinOutputMethodPwm() {
		return _dfltPinOutputMethodPwm;
	}

	public static void setDfltPinOutputMethodPwm(String _dfltPinOutputMethodPwm) {
		PWMPinsHandler._dfltPinOutputMethodPwm = _dfltPinOutputMethodPwm;
	}

}
