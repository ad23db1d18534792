package org.obviro.components;

import android.content.Context;
import android.content.res.Resources;

import org.obviro.droidioiopad.R;

/**
 * The camera control actions (record, spy frame, flash LED, each on and off) and their captions,
 * read from resources. The actions travel in REC, CF and FL of the messages, so they all differ
 * and hold no '|' or '='.
 */
public class ObviRoCameraControlsHandler {

	private String _cdBtnControlActionRecOn;
	private String _cdBtnControlActionRecOff;
	private String _cdBtnControlActionSpyFrameOn;
	private String _cdBtnControlActionSpyFrameOff;
	private String _cdBtnControlActionFlashLedOn;
	private String _cdBtnControlActionFlashLedOff;

	private String _txtControlActionRecOn;
	private String _txtControlActionRecOff;
	private String _txtControlActionSpyFrameOn;
	private String _txtControlActionSpyFrameOff;
	private String _txtControlActionFlashLedOn;
	private String _txtControlActionFlashLedOff;

	public ObviRoCameraControlsHandler(Context context) {
		getRequiredResources(context);
	}

	private void getRequiredResources(Context context) {
		Resources res = context.getResources();

		_cdBtnControlActionRecOn = res.getString(R.string.cd_btn_control_action_rec_on);
		_cdBtnControlActionRecOff = res.getString(R.string.cd_btn_control_action_rec_off);
		_cdBtnControlActionSpyFrameOn = res.getString(R.string.cd_btn_control_action_spyframe_on);
		_cdBtnControlActionSpyFrameOff = res.getString(R.string.cd_btn_control_action_spyframe_off);
		_cdBtnControlActionFlashLedOn = res.getString(R.string.cd_btn_control_action_flashled_on);
		_cdBtnControlActionFlashLedOff = res.getString(R.string.cd_btn_control_action_flashled_off);

		_txtControlActionRecOn = res.getString(R.string.txt_control_action_rec_on);
		_txtControlActionRecOff = res.getString(R.string.txt_control_action_rec_off);
		_txtControlActionSpyFrameOn = res.getString(R.string.txt_control_action_spyframe_on);
		_txtControlActionSpyFrameOff = res.getString(R.string.txt_control_action_spyframe_off);
		_txtControlActionFlashLedOn = res.getString(R.string.txt_control_action_flashled_on);
		_txtControlActionFlashLedOff = res.getString(R.string.txt_control_action_flashled_off);
	}

	public String getCdBtnControlActionRecOn() {
		return _cdBtnControlActionRecOn;
	}

	public String getCdBtnControlActionRecOff() {
		return _cdBtnControlActionRecOff;
	}

	public String getCdBtnControlActionSpyFrameOn() {
		return _cdBtnControlActionSpyFrameOn;
	}

	public String getCdBtnControlActionSpyFrameOff() {
		return _cdBtnControlActionSpyFrameOff;
	}

	public String getCdBtnControlActionFlashLedOn() {
		return _cdBtnControlActionFlashLedOn;
	}

	public String getCdBtnControlActionFlashLedOff() {
		return _cdBtnControlActionFlashLedOff;
	}

	public String getTxtControlActionRecOn() {
		return _txtControlActionRecOn;
	}

	public String getTxtControlActionRecOff() {
		return _txtControlActionRecOff;
	}

	public String getTxtControlActionSpyFrameOn() {
		return _txtControlActionSpyFrameOn;
	}

	public String getTxtControlActionSpyFrameOff() {
		return _txtControlActionSpyFrameOff;
	}

	public String getTxtControlActionFlashLedOn() {
		return _txtControlActionFlashLedOn;
	}

	public String getTxtControlActionFlashLedOff() {
		return _txtControlActionFlashLedOff;
	}
}
