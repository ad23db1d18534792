/*
 * Static helpers with no shared state, used by screens, components and sockets. One group checks
 * permissions and running services and opens or tears down socket connections. Another builds and
 * joins message maps and formats numbers in a locale-free way. The preferences group writes every
 * preference as a typed text line and reads such lines back through one editor that is committed
 * only when every line has parsed. The camera group works out image rotation and turns NV21
 * preview frames into cropped, scaled and rotated bitmaps.
 */
package org.obviro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.obviro.droidioiopad.R;
import org.obviro.dtos.SocketDto;
import org.obviro.sockets.MsgParser;

/**
 * Static helpers shared by the components, the sockets and the screens: permissions, service
 * state, socket connection, message and number formatting, preferences export/import and camera
 * preview images.
 */
public class ObviRoComponentsUtils {

	private static final String LOG_TAG = "ObviRoComponentsUtils";

	/**
	 * The five control type aliases stored in each per-pin preferences file.
	 */
	private static final String[] CONTROL_TYPES = {"T", "A", "R", "E", "S"};
	/**
	 * Value of a control type that does not drive the pin.
	 */
	private static final int CONTROL_TYPE_NA = 0;

	/**
	 * Export/import line format: <type>:<key>=<value>, one entry a line, UTF-8.
	 */
	private static final Charset SETTINGS_CHARSET = Charset.forName("UTF-8");
	private static final char SETTINGS_TYPE_DELIMITER = ':';
	private static final char SETTINGS_VALUE_DELIMITER = '=';
	/**
	 * These type names are the line prefixes; loading matches them exactly and case-sensitively,
	 * so "Int:" is rejected as an unknown type.
	 */
	private static final String SETTINGS_TYPE_INT = "int";
	private static final String SETTINGS_TYPE_LONG = "long";
	private static final String SETTINGS_TYPE_FLOAT = "float";
	private static final String SETTINGS_TYPE_BOOLEAN = "boolean";
	private static final String SETTINGS_TYPE_STRING = "String";

	//*******************************************************************
	// permissions and services
	//*******************************************************************

	/**
	 * Asks only for the permissions not granted yet, all in one request. Before Marshmallow every
	 * permission is granted at install, so nothing is asked there.
	 */
	public static void requestAccessPermissions(Activity activity, String[] permissions, int requestCode) {
		// checkSelfPermission and requestPermissions exist on Activity only from API 23, so the
		// early return also keeps older devices from calling them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		ArrayList<String> permissionsToRequest = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(permission);
			}
		}
		Log.i(LOG_TAG, "requestAccessPermissions: " + permissionsToRequest.size() + " not granted");
		if (!permissionsToRequest.isEmpty()) {
			// The result arrives later in the activity's onRequestPermissionsResult with this
			// requestCode; nothing is returned here.
			activity.requestPermissions(permissionsToRequest.toArray(new String[0]), requestCode);
		}
	}

	/**
	 * True when a running service has the class of the intent's component. The intent must name
	 * its component (new Intent(context, ServiceClass.class)).
	 */
	public static boolean isServiceRunning(Context context, Intent serviceIntent) {
		// getComponent is null for an intent built from an action alone, and the call then throws
		// a NullPointerException.
		String serviceClassName = serviceIntent.getComponent().getClassName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (runningServices != null) {
			for (ActivityManager.RunningServiceInfo runningService : runningServices) {
				// Only the class name is compared, not the package, so two services of the same
				// class name in different packages both match.
				if (serviceClassName.equals(runningService.service.getClassName())) {
					Log.i(LOG_TAG, "isServiceRunning: " + serviceClassName + " running");
					return true;
				}
			}
		}
		return false;
	}

	//*******************************************************************
	// sockets and messages
	//*******************************************************************

	/**
	 * Blocks until connected. Returns null when the connection cannot be made (no server, unknown
	 * host), so callers treat null as an error.
	 */
	public static Socket setSocketConnection(String serverHost, int serverPort) {
		// connect is called without a timeout, so the wait is as long as the platform allows. A
		// port outside 0..65535 makes the InetSocketAddress constructor throw
		// IllegalArgumentException, which is not caught here.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(serverHost, serverPort));
			Log.i(LOG_TAG, "setSocketConnection: connected " + serverHost + ":" + serverPort);
			return socket;
		} catch (IOException e) {
			Log.i(LOG_TAG, "setSocketConnection: " + serverHost + ":" + serverPort + " " + e.getMessage());
			try {
				// The unconnected socket is closed before null is returned, so a failed attempt
				// holds no descriptor.
				socket.close();
			} catch (IOException e1) {
				// nothing left to release
			}
			return null;
		}
	}

	/**
	 * Joins the items in list order with the delimiter between them: [a, b] and "|" give "a|b".
	 */
	public static String joinArrayList(ArrayList<String> arrayList, String delimiter) {
		// An empty list gives "", and a single item is returned without any delimiter.
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < arrayList.size(); i++) {
			if (i > 0) {
				joined.append(delimiter);
			}
			joined.append(arrayList.get(i));
		}
		return joined.toString();
	}

	/**
	 * The keep-alive message: MT=C|CTN=KALIVE|CTID=<client id of the DTO>.
	 */
	public static HashMap<String, String> getParsedKaliveMessage(SocketDto socketDto) {
		// A new map is built on each call, so callers may change it freely.
		HashMap<String, String> parsedKaliveMessage = new HashMap<String, String>();
		parsedKaliveMessage.put(MsgParser.KEY_MESSAGE_TYPE, MsgParser.TYPE_MESSAGE_CONNECTION);
		parsedKaliveMessage.put(MsgParser.KEY_CTN_TYPE, MsgParser.TYPE_CTN_KEEPALIVE);
		parsedKaliveMessage.put(MsgParser.KEY_CLIENT_ID, socketDto.getClientId());
		return parsedKaliveMessage;
	}

	/**
	 * Sets the intervals, timeouts and buffers that the socket classes unbox, from the integer
	 * resources. The read timeout is larger than every relay interval.
	 */
	public static void setSocketDtoResources(Resources resources, SocketDto socketDto) {
		socketDto.setSocketInterval(resources.getInteger(R.integer.socket_interval));
		socketDto.setSocketTimeOut(resources.getInteger(R.integer.socket_time_out));
		socketDto.setUdpSocketTimeOut(resources.getInteger(R.integer.udp_socket_time_out));
		socketDto.setCtnsRelayInterval(resources.getInteger(R.integer.ctns_relay_interval));
		socketDto.setCtrlsRelayInterval(resources.getInteger(R.integer.ctrls_relay_interval));
		socketDto.setBinsRelayInterval(resources.getInteger(R.integer.bins_relay_interval));
		socketDto.setBinaryStreamBuffer(resources.getInteger(R.integer.binary_stream_buffer));
		socketDto.setMaxSocketConnections(resources.getInteger(R.integer.max_socket_connections));
	}

	/**
	 * Stops a text connection: its relay, its listener and its socket. The socket is closed
	 * first: closing the reader while the listener is blocked reading would wait for that read to
	 * end.
	 */
	public static void unSetTcpTxtConnection(SocketDto socketDto) {
		socketDto.unSetMsgRelay();
		socketDto.unSetTcpTxtListener();
		// When close throws, unSetTcpTxtClientSocket is skipped and the DTO still holds the
		// socket; the relay and the listener are unset either way.
		if (socketDto.getTcpTxtClientSocket() != null) {
			try {
				socketDto.getTcpTxtClientSocket().close();
				socketDto.unSetTcpTxtClientSocket();
			} catch (IOException e) {
				Log.i(LOG_TAG, "unSetTcpTxtConnection: " + e.getMessage());
			}
		}
	}

	//*******************************************************************
	// numbers
	//*******************************************************************

	/**
	 * Formats with '.' as decimal separator and no grouping whatever the default locale, so
	 * Float.valueOf reads the text back. The limits are applied in argument order: a minimum
	 * fraction above the maximum raises the maximum (2, 2, 1, 3 gives 0.500 for 0.5f).
	 */
	public static String getFormattedFloatString(float value, int maxIntegerDigits, int maxFractionDigits,
			int minIntegerDigits, int minFractionDigits) {
		DecimalFormat decimalFormat = getDecimalFormat(maxIntegerDigits, maxFractionDigits,
				minIntegerDigits, minFractionDigits);
		// Rounding is DecimalFormat's default, half-even. For example, 3.14159f with limits 3, 2,
		// 1, 1 gives "3.14".
		return decimalFormat.format(value);
	}

	/**
	 * Same as getFormattedFloatString, for doubles (pitch and roll in radians).
	 */
	public static String getFormattedDoubleString(double value, int maxIntegerDigits, int maxFractionDigits,
			int minIntegerDigits, int minFractionDigits) {
		DecimalFormat decimalFormat = getDecimalFormat(maxIntegerDigits, maxFractionDigits,
				minIntegerDigits, minFractionDigits);
		return decimalFormat.format(value);
	}

	private static DecimalFormat getDecimalFormat(int maxIntegerDigits, int maxFractionDigits,
			int minIntegerDigits, int minFractionDigits) {
		// Locale.US symbols fix '.' as the separator. The "0.0" pattern is then overridden by the
		// four setters, whose order matters because each may raise or lower the limit it conflicts
		// with.
		DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		decimalFormat.setGroupingUsed(false);
		// Integer digits above the maximum are dropped from the left by DecimalFormat: with a
		// maximum of 2, 123.4 formats as "23.4".
		decimalFormat.setMaximumIntegerDigits(maxIntegerDigits);
		decimalFormat.setMaximumFractionDigits(maxFractionDigits);
		decimalFormat.setMinimumIntegerDigits(minIntegerDigits);
		decimalFormat.setMinimumFractionDigits(minFractionDigits);
		return decimalFormat;
	}

	//*******************************************************************
	// preferences and attributes
	//*******************************************************************

	/**
	 * All five control types T A R E S of a per-pin preferences file; a missing one is n/a (0).
	 */
	public static HashMap<String, Integer> getSharedPreferencesControlTypes(SharedPreferences sharedPreferences) {
		HashMap<String, Integer> controlTypes = new HashMap<String, Integer>();
		for (String controlType : CONTROL_TYPES) {
			// getInt throws ClassCastException if one of these keys was stored with another type,
			// for example as a String.
			controlTypes.put(controlType, sharedPreferences.getInt(controlType, CONTROL_TYPE_NA));
		}
		return controlTypes;
	}

	/**
	 * The string value of a custom attribute, or null when the layout does not set it.
	 */
	public static String getCustomStringAttrValue(Context context, AttributeSet attrs, int[] styleable, int index) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable);
		// The value is read before recycle, because the TypedArray may not be used after it is
		// returned to the pool.
		String attrValue = typedArray.getString(index);
		typedArray.recycle();
		return attrValue;
	}

	/**
	 * The folder under the public Downloads directory, created when missing.
	 */
	public static File getDownloadsStorageDir(String folderName) {
		File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File storageDir = new File(downloadsDir, folderName);
		// mkdirs returns false both when the folder already exists and when it cannot be created,
		// so only the log tells them apart; the File is returned either way.
		if (!storageDir.mkdirs()) {
			Log.i(LOG_TAG, "getDownloadsStorageDir: not created (exists or not writable) " + storageDir);
		}
		return storageDir;
	}

	public static File getOutputDownloadsFile(String folderName, String fileName) {
		return new File(getDownloadsStorageDir(folderName), fileName);
	}

	/**
	 * Writes every value as a line <type>:<key>=<value> (int, long, float, boolean, String),
	 * keys sorted. String sets have no line type and are left out.
	 */
	public static void saveSharedPreferencesToFile(SharedPreferences sharedPreferences, File outputFile) {
		// Copying into a TreeMap sorts the keys, so the same preferences always give the same
		// file.
		TreeMap<String, ?> sharedPreferencesVals = new TreeMap<String, Object>(sharedPreferences.getAll());
		BufferedWriter writer = null;
		try {
			// FileOutputStream replaces any existing file. Errors are only logged, so after a
			// failure the file may hold just the lines written so far.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), SETTINGS_CHARSET));
			for (Map.Entry<String, ?> entry : sharedPreferencesVals.entrySet()) {
				String settingsType = getSettingsType(entry.getValue());
				// Values with no line type, such as string sets, get null here and are skipped.
				if (settingsType == null) {
					Log.i(LOG_TAG, "saveSharedPreferencesToFile: skipped " + entry.getKey());
					continue;
				}
				// A line looks like int:speed=5 or String:host=robot; String values are written
				// exactly as stored.
				writer.write(settingsType + SETTINGS_TYPE_DELIMITER + entry.getKey()
						+ SETTINGS_VALUE_DELIMITER + String.valueOf(entry.getValue()));
				writer.newLine();
			}
			Log.i(LOG_TAG, "saveSharedPreferencesToFile: " + outputFile);
		} catch (IOException e) {
			Log.i(LOG_TAG, "saveSharedPreferencesToFile: " + outputFile + " " + e.getMessage());
		} finally {
			closeQuietly(writer);
		}
	}

	/**
	 * Replaces the preferences with the file's entries. When the file cannot be read the
	 * preferences stay as they were.
	 */
	public static void loadSharedPreferencesFromFile(SharedPreferences sharedPreferences, File inputFile) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(inputFile);
			loadSharedPreferencesFromStream(sharedPreferences, inputStream);
			Log.i(LOG_TAG, "loadSharedPreferencesFromFile: " + inputFile);
		} catch (IOException | IllegalArgumentException e) {
			Log.i(LOG_TAG, "loadSharedPreferencesFromFile: " + inputFile + " " + e.getMessage());
		} finally {
			closeQuietly(inputStream);
		}
	}

	/**
	 * Same as loadSharedPreferencesFromFile, from assets/<assetFolder>/<fileName>.
	 */
	public static void loadSharedPreferencesFromAssets(Context context, SharedPreferences sharedPreferences,
			String assetFolder, String fileName) {
		String assetPath = assetFolder + "/" + fileName;
		InputStream inputStream = null;
		try {
			// The asset path is relative to the assets root, for example settings/default.txt when
			// the folder is settings.
			inputStream = context.getAssets().open(assetPath);
			loadSharedPreferencesFromStream(sharedPreferences, inputStream);
			Log.i(LOG_TAG, "loadSharedPreferencesFromAssets: " + assetPath);
		} catch (IOException | IllegalArgumentException e) {
			Log.i(LOG_TAG, "loadSharedPreferencesFromAssets: " + assetPath + " " + e.getMessage());
		} finally {
			closeQuietly(inputStream);
		}
	}

	/**
	 * Reads every line first, so a bad number (NumberFormatException, an IllegalArgumentException)
	 * or a line without type or key leaves the preferences untouched. Blank lines are skipped.
	 * The value is everything after the first '=' following the type.
	 */
	private static void loadSharedPreferencesFromStream(SharedPreferences sharedPreferences, InputStream inputStream)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, SETTINGS_CHARSET));
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// clear() is applied before the puts on commit, whatever the call order.
		editor.clear();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() == 0) {
				continue;
			}
			// The type ends at the first ':'. The key runs from there to the first '=' after it.
			int typeEnd = line.indexOf(SETTINGS_TYPE_DELIMITER);
			int keyEnd = line.indexOf(SETTINGS_VALUE_DELIMITER, typeEnd + 1);
			// typeEnd -1 means no ':' and 0 an empty type; keyEnd -1 means no '=' after the type,
			// and typeEnd + 1 an empty key. For "int:speed=5", typeEnd is 3 and keyEnd is 9,
			// giving type int, key speed and value 5.
			if (typeEnd <= 0 || keyEnd <= typeEnd + 1) {
				throw new IOException("bad settings line: " + line);
			}
			String settingsType = line.substring(0, typeEnd);
			String key = line.substring(typeEnd + 1, keyEnd);
			String value = line.substring(keyEnd + 1);
			if (SETTINGS_TYPE_INT.equals(settingsType)) {
				editor.putInt(key, Integer.parseInt(value.trim()));
			} else if (SETTINGS_TYPE_LONG.equals(settingsType)) {
				editor.putLong(key, Long.parseLong(value.trim()));
			} else if (SETTINGS_TYPE_FLOAT.equals(settingsType)) {
				editor.putFloat(key, Float.parseFloat(value.trim()));
			} else if (SETTINGS_TYPE_BOOLEAN.equals(settingsType)) {
				// parseBoolean never throws: "TRUE" gives true and any other text, even "yes",
				// gives false.
				editor.putBoolean(key, Boolean.parseBoolean(value.trim()));
			} else if (SETTINGS_TYPE_STRING.equals(settingsType)) {
				// String values are not trimmed, so spaces after '=' stay part of the value.
				editor.putString(key, value);
			} else {
				throw new IOException("unknown settings type: " + line);
			}
		}
		// This is reached only after every line has parsed. An exception thrown earlier leaves the
		// editor uncommitted, so the stored preferences keep their old values.
		editor.commit();
	}

	private static String getSettingsType(Object value) {
		if (value instanceof Integer) {
			return SETTINGS_TYPE_INT;
		} else if (value instanceof Long) {
			return SETTINGS_TYPE_LONG;
		} else if (value instanceof Float) {
			return SETTINGS_TYPE_FLOAT;
		} else if (value instanceof Boolean) {
			return SETTINGS_TYPE_BOOLEAN;
		} else if (value instanceof String) {
			return SETTINGS_TYPE_STRING;
		}
		return null;
	}

	/**
	 * Null is ignored and a failing close is only logged, so it can be called from finally blocks
	 * whatever the open succeeded in.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.i(LOG_TAG, "closeQuietly: " + e.getMessage());
			}
		}
	}

	//*******************************************************************
	// camera images
	//*******************************************************************

	/**
	 * Degrees to rotate a camera's image clockwise so it stands upright on a display turned by
	 * displayRotation degrees (0, 90, 180, 270). A back camera gives
	 * (orientation - rotation + 360) % 360; a front camera is mirrored, as in a preview:
	 * (360 - (orientation + rotation) % 360) % 360. Mode "SINGLE" is one camera's image, the only
	 * mode the callers use.
	 */
	public static int getPictureDisplayOrientationAdjustment(int displayRotation, int cameraId, String mode) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		int adjustment;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Worked example: a front camera with orientation 270 on a display turned 0 gives 270,
			// and the next line turns that into 90; with the display turned 90 it gives 0, kept at
			// 0.
			adjustment = (cameraInfo.orientation + displayRotation) % 360;
			adjustment = (360 - adjustment) % 360;
		} else {
			// The + 360 keeps the left side non-negative, because Java's % keeps the sign of the
			// dividend. A back camera with orientation 90 gives 90 at rotation 0 and (90 - 270 +
			// 360) % 360 = 180 at rotation 270.
			adjustment = (cameraInfo.orientation - displayRotation + 360) % 360;
		}
		Log.i(LOG_TAG, "getPictureDisplayOrientationAdjustment: camera " + cameraId + " " + mode
				+ " -> " + adjustment);
		return adjustment;
	}

	/**
	 * Turns one NV21 preview frame into a mutable ARGB_8888 bitmap: the centre cropWidth x
	 * cropHeight is kept when both are above 0, then it is scaled to targetWidth keeping its aspect
	 * (targetWidth 0 keeps the size), then rotated clockwise by rotation degrees. The colour
	 * conversion is done here in Java (ITU-R BT.601).
	 */
	public static Bitmap getPreviewBitmap(byte[] previewBytes, Camera.Size previewSize, int targetWidth,
			int cropWidth, int cropHeight, int rotation) {
		int previewWidth = previewSize.width;
		int previewHeight = previewSize.height;

		// previewBytes must hold at least width x height plus one uv row per two pixel rows. For
		// 640x480 that is 307200 + 240 x 640 = 460800 bytes; a shorter array throws
		// ArrayIndexOutOfBoundsException during conversion.
		int[] argbPixels = convertNv21ToArgb(previewBytes, previewWidth, previewHeight);
		Bitmap previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		previewBitmap.setPixels(argbPixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);

		if (cropWidth > 0 && cropHeight > 0) {
			// A crop larger than the frame is clamped to it. Worked example: 640x480 with a
			// 480x480 crop keeps the square from left 80, top 0.
			int croppedWidth = Math.min(cropWidth, previewWidth);
			int croppedHeight = Math.min(cropHeight, previewHeight);
			int cropLeft = (previewWidth - croppedWidth) / 2;
			int cropTop = (previewHeight - croppedHeight) / 2;
			previewBitmap = Bitmap.createBitmap(previewBitmap, cropLeft, cropTop, croppedWidth, croppedHeight);
		}

		Matrix matrix = new Matrix();
		if (targetWidth > 0) {
			// The scale is worked out from the width before rotation. A 640x480 frame with
			// targetWidth 320 and rotation 90 is scaled to 320x240 and then comes out 240x320.
			float scale = (float) targetWidth / previewBitmap.getWidth();
			matrix.postScale(scale, scale);
		}
		// postRotate is applied after the scale. The true flag passed to createBitmap below turns
		// on bilinear filtering.
		matrix.postRotate(rotation);
		Bitmap resultBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
				previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);

		// createBitmap may hand back its immutable source (identity matrix); Canvas needs mutable.
		if (!resultBitmap.isMutable()) {
			resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return resultBitmap;
	}

	/**
	 * NV21: width x height luma bytes, then one V,U byte pair for each 2x2 block.
	 */
	private static int[] convertNv21ToArgb(byte[] nv21, int width, int height) {
		int frameSize = width * height;
		// An odd width is rounded up to whole V,U pairs: width 5 gives a uv row of 6 bytes.
		int uvRowSize = ((width + 1) / 2) * 2;
		int[] argb = new int[frameSize];
		for (int row = 0; row < height; row++) {
			// Two pixel rows share one uv row, hence row / 2.
			int uvRowStart = frameSize + (row / 2) * uvRowSize;
			for (int col = 0; col < width; col++) {
				// & 0xff reads the byte as unsigned 0..255. Luma below 16 is clamped to 0, so the
				// sums below start from a non-negative base.
				int y = (nv21[row * width + col] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				int uvIndex = uvRowStart + (col / 2) * 2;
				int v = (nv21[uvIndex] & 0xff) - 128;
				int u = (nv21[uvIndex + 1] & 0xff) - 128;

				int y1192 = 1192 * y;
				int r = y1192 + 1634 * v;
				int g = y1192 - 833 * v - 400 * u;
				int b = y1192 + 2066 * u;

				// The products are fixed-point. Each channel is clamped to 0..262143 (18 bits),
				// and the shifts on the next line take its top 8 bits. For example, r << 6 moves
				// bits 10..17 into bits 16..23.
				r = Math.max(0, Math.min(r, 262143));
				g = Math.max(0, Math.min(g, 262143));
				b = Math.max(0, Math.min(b, 262143));

				// 0xff000000 sets full alpha, so every pixel is opaque.
				argb[row * width + col] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		return argb;
	}
}
