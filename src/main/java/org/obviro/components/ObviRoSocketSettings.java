/*
 * A settings form that loads the four socket values from shared preferences into its EditTexts and
 * writes them back on request. init inflates the layout and, outside edit mode, finds the fields,
 * caches the resource defaults and fills the fields. After that, saveSocketSettings and
 * resetSocketSettings are the only ways values move between the fields and the file. The file and
 * keys are the same ones ObviRoServerSocket reads at construction.
 */
package org.obviro.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.obviro.droidioiopad.DroidIoIoBinaryViewer;
import org.obviro.droidioiopad.R;

/**
 * Edits the SocketSettings file: server host and port (the controller the droid connects to),
 * binary port (UDP frames) and device host (the address the controller's UDP server binds to).
 * A missing value shows its resource default.
 */
public class ObviRoSocketSettings extends LinearLayout {

	private static final String LOG_TAG = "ObviRoSocketSettings";

	private Context _context;
	/**
	 * The root returned by inflate, which is this view itself because the layout is attached to
	 * it.
	 */
	private View _vObviRoSocketSettings;

	private EditText _fldSocketSettingsServerHost;
	private EditText _fldSocketSettingsServerPort;
	private EditText _fldSocketSettingsBinaryPort;
	private EditText _fldSocketSettingsDeviceHost;

	/**
	 * Defaults are cached from resources and used only when a key is absent from the file, so a
	 * value saved once always wins over them.
	 */
	private String _dfltServerHost;
	private int _dfltServerPort;
	private int _dfltBinaryPort;
	private String _dfltDeviceHost;

	public ObviRoSocketSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Integer.valueOf throws NumberFormatException on an empty or non-numeric port; both ports
	 * are parsed before anything is stored.
	 */
	public void saveSocketSettings() {
		String serverHost = _fldSocketSettingsServerHost.getText().toString();
		int serverPort = Integer.valueOf(_fldSocketSettingsServerPort.getText().toString());
		int binaryPort = Integer.valueOf(_fldSocketSettingsBinaryPort.getText().toString());
		String deviceHost = _fldSocketSettingsDeviceHost.getText().toString();

		SharedPreferences.Editor socketSettingsEditor = _context.getSharedPreferences(
				DroidIoIoBinaryViewer.FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
		// Hosts are stored exactly as typed, spaces and empty text included.
		socketSettingsEditor.putString(DroidIoIoBinaryViewer.KEY_SERVER_HOST, serverHost);
		socketSettingsEditor.putInt(DroidIoIoBinaryViewer.KEY_SERVER_PORT, serverPort);
		socketSettingsEditor.putInt(DroidIoIoBinaryViewer.KEY_BINARY_PORT, binaryPort);
		socketSettingsEditor.putString(DroidIoIoBinaryViewer.KEY_DEVICE_HOST, deviceHost);
		// commit writes before it returns, so a view created right after this call reads the new
		// values.
		socketSettingsEditor.commit();

		Log.i(LOG_TAG, "saveSocketSettings: " + serverHost + ":" + serverPort + " " + deviceHost + ":" + binaryPort);
	}

	/**
	 * Reloads the stored values into the fields, discarding any edits not yet saved.
	 */
	public void resetSocketSettings() {
		setSharedPreferences();
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vObviRoSocketSettings = inflater.inflate(R.layout.obviro_socket_settings, this);

		// The layout editor preview has no usable preferences, so only the layout is shown there.
		if (!isInEditMode()) {
			getRequiredViews();
			getRequiredResources();
			// The fields are filled only after the defaults are cached, because
			// setSharedPreferences falls back on them.
			setSharedPreferences();
		}
	}

	private void getRequiredViews() {
		// Looked up on the inflated root; findViewById returns null for an id missing from the
		// layout, and the later setText calls would then fail.
		_fldSocketSettingsServerHost = (EditText) _vObviRoSocketSettings.findViewById(R.id.fldSocketSettingsServerHost);
		_fldSocketSettingsServerPort = (EditText) _vObviRoSocketSettings.findViewById(R.id.fldSocketSettingsServerPort);
		_fldSocketSettingsBinaryPort = (EditText) _vObviRoSocketSettings.findViewById(R.id.fldSocketSettingsBinaryPort);
		_fldSocketSettingsDeviceHost = (EditText) _vObviRoSocketSettings.findViewById(R.id.fldSocketSettingsDeviceHost);
	}

	private void getRequiredResources() {
		Resources resources = _context.getResources();
		_dfltServerHost = resources.getString(R.string.dflt_server_host);
		_dfltServerPort = resources.getInteger(R.integer.dflt_server_port);
		_dfltBinaryPort = resources.getInteger(R.integer.dflt_binary_port);
		_dfltDeviceHost = resources.getString(R.string.dflt_device_host);
	}

	/**
	 * Fills the four fields from the SocketSettings file; ports are shown as decimal text.
	 */
	private void setSharedPreferences() {
		SharedPreferences socketSettings = _context.getSharedPreferences(
				DroidIoIoBinaryViewer.FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE);

		String serverHost = socketSettings.getString(DroidIoIoBinaryViewer.KEY_SERVER_HOST, _dfltServerHost);
		// Example: with nothing stored and a dflt_server_port of 8080, the port field shows the
		// text "8080".
		int serverPort = socketSettings.getInt(DroidIoIoBinaryViewer.KEY_SERVER_PORT, _dfltServerPort);
		int binaryPort = socketSettings.getInt(DroidIoIoBinaryViewer.KEY_BINARY_PORT, _dfltBinaryPort);
		String deviceHost = socketSettings.getString(DroidIoIoBinaryViewer.KEY_DEVICE_HOST, _dfltDeviceHost);

		_fldSocketSettingsServerHost.setText(serverHost);
		_fldSocketSettingsServerPort.setText(Integer.toString(serverPort));
		_fldSocketSettingsBinaryPort.setText(Integer.toString(binaryPort));
		_fldSocketSettingsDeviceHost.setText(deviceHost);
	}
}
