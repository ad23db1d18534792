package org.obviro.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.obviro.droidioiopad.R;

/**
 * The Save and Reset buttons of a settings screen. The screen gives one click listener for both
 * and tells them apart by getBtnSaveSettingsId and getBtnResetSettingsId.
 */
public class ObviRoBtnsSettings extends LinearLayout {

	private static final String LOG_TAG = "ObviRoBtnsSettings";

	private View _vObviRoBtnsSettings;
	private Button _btnSaveSettings;
	private Button _btnResetSettings;

	public ObviRoBtnsSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The same listener is set on both buttons.
	 */
	public void setBtnsSettings(View.OnClickListener btnsSettingsClickHandler) {
		_btnSaveSettings.setOnClickListener(btnsSettingsClickHandler);
		_btnResetSettings.setOnClickListener(btnsSettingsClickHandler);
	}

	public int getBtnSaveSettingsId() {
		return _btnSaveSettings.getId();
	}

	public int getBtnResetSettingsId() {
		return _btnResetSettings.getId();
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vObviRoBtnsSettings = inflater.inflate(R.layout.obviro_btns_settings, this);
		getRequiredViews();
		Log.i(LOG_TAG, "ObviRoBtnsSettings: ***");
	}

	private void getRequiredViews() {
		_btnSaveSettings = (Button) _vObviRoBtnsSettings.findViewById(R.id.btnObviRoSaveSettings);
		_btnResetSettings = (Button) _vObviRoBtnsSettings.findViewById(R.id.btnObviRoResetSettings);
	}
}
