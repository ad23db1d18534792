/*
 * Holds one PWM pin's settings and its latest computed output. PWMPinsHandler reads the control
 * multipliers, output method and min, max and neutral PWM values, and writes its mixed result back
 * with setPinOutput. createSeparatedControlTypesString turns a control map into a text message
 * through MsgParser.
 */
package org.obviro.droidioiopad;

import java.util.HashMap;

import org.obviro.sockets.MsgParser;

public class PWMPinItem {

	private Integer _pinNumber;
	private Integer _pinDirection;;
	private String _pinOutputMethod;
	private String _controlType;
	/**
	 * Maps a control letter to a signed multiplier. PWMPinsHandler reads the keys T, A, R, E and S
	 * and skips any whose value is 0. The setter stores the caller's map itself.
	 */
	private HashMap<String, Integer> _controlTypes = new HashMap<String, Integer>();
	private Float _pinMaxPwm;
	private Float _pinMinPwm;
	private Float _pinNeutralPwm;
	private float _pinOutPut;
	private Boolean _pinDigitalOutPut;
	private Integer _pinFrequency;
	
	public Integer getPinNumber() {
		return _pinNumber;
	}

	public void setPinNumber(Integer pinNumber) {
		this._pinNumber = pinNumber;
	}
	
	/**
	 * Unboxes the Integer field, so calling this before setPinDirection throws
	 * NullPointerException. getPinMaxPwm and getPinMinPwm behave the same way.
	 */
	public int getPinDirection() {
		return _pinDirection;
	}

	public void setPinDirection(int pinDirection) {
		this._pinDirection = pinDirection;
	}
	
	public String getPinOutputMethod() {
		return _pinOutputMethod;
	}

	public void setPinOutputMethod(String pinOutputMethod) {
		this._pinOutputMethod = pinOutputMethod;
	}
	
	public String getControlType() {
		return _controlType;
	}

	public void setControlType(String controlType) {
		this._controlType = controlType;
	}
	
	public HashMap<String, Integer> getControlTypes() {
		return _controlTypes;
	}

	public void setControlTypes(HashMap<String, Integer> controlTypes) {
		this._controlTypes = controlTypes;
	}
	
	/**
	 * Reads the map passed in, not this pin's own map. Each value becomes decimal text, so T=1 and
	 * A=-1 become "1" and "-1" before MsgParser builds the message.
	 */
	public String createSeparatedControlTypesString(HashMap<String, Integer> controlTypes) {
		HashMap<String, String> stringControlTypes = new HashMap<String, String>();
		for (String key : controlTypes.keySet()) {
			int keyValue = controlTypes.get(key);
			String keyStringValue = Integer.toString(keyValue);
			stringControlTypes.put(key, keyStringValue);
		}
		String controlTypesMessage = MsgParser.createTxtMessage(stringControlTypes);
		return controlTypesMessage;
	}
	
	public float getPinMaxPwm() {
		return _pinMaxPwm;
	}
	
	public void setPinMaxPwm(float pinMaxPwm) {
		this._pinMaxPwm = pinMaxPwm;
	}
	
	public float getPinMinPwm() {
		return _pinMinPwm;
	}
	
	public void setPinMinPwm(Float pinMinPwm) {
		this._pinMinPwm = pinMinPwm;
	}
	
	public Float getPinNeutralPwm() {
		return _pinNeutralPwm;
	}
	
	public void setPinNeutralPwm(Float pinNeutralPwm) {
		this._pinNeutralPwm = pinNeutralPwm;
	}
	
	public Float getPinOutput() {
		return _pinOutPut;
	}
	
	public void setPinOutput(float pinOutPut) {
		this._pinOutPut = pinOutPut;
	}
	
	public Boolean getPinDigitalOutput() {
		return _pinDigitalOutPut;
	}
	
	public void setPinDigitalOutput(boolean pinDigitalOutPut) {
		this._pinDigitalOutPut = pinDigitalOutPut;
	}
	
	public Integer getPinFrequency() {
		return _pinFrequency;
	}
	
	public void setPinFrequency(int pinFrequency) {
		this._pinFrequency = pinFrequency;
	}
	
}
