/*
 * Composite control that inflates one layout holding an FPV image viewer, a cyclic pad, a
 * collective pad and a telemetry panel, then forwards calls from its host to those children.
 * Construction inflates the layout and, outside the layout editor, loads three sizing values from
 * resources and looks up the children. The image view's first global layout reports its measured
 * size, which setPadsDimension turns into margins and pad areas. After that, motion events and key
 * codes are passed on to the pads and telemetry, and getters read their positions back as strings.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.obviro.components.ObviRoFpvBinaryViewer;

public class DroidIoIoBinaryViewer extends RelativeLayout{
    public static final String FILE_SHARED_PREFERENCES = "SocketSettings";
    public static final String KEY_BINARY_PORT = "BinaryPort";
    public static final String KEY_DEVICE_HOST = "DeviceHost";
    public static final String KEY_LBUTTON_UP = "LUP";
    public static final String KEY_VIEWER_ON = "ON";
    public static final String KEY_VIEWER_OFF = "OFF";
    public static final String KEY_SERVER_HOST = "ServerHost";
    public static final String KEY_SERVER_PORT = "ServerPort";
    public static final String UDP_BIN_SERVER_MSG_STREAMING = "UdpBinServerStreaming";
    public static final String UDP_BIN_SERVER_MSG_NOSTREAMING = "UdpBinServerNoStreaming";
    public static final String UDP_BIN_SERVER_MSG_NOSTREAMREC = "UdpBinServerNoStreamRec";
    private static final String LOG_TAG = "ObviRoFpv";	
    /**
     * Static, so every instance shares these values and each init overwrites them with the same
     * resource values; setPadsDimension reads them.
     */
    private static float _cyclicPadDimMultiplier;
	private static float _collectivePadDimMultiplier;
	private static int _gamePadSwitchMargins;
    private Context _context;
    private View _vDroidIoIoBinaryViewer;
	private ObviRoFpvBinaryViewer _obviRoFpvBinaryViewer;
	private ObviRoCyclicPad _obviRoCyclicPad;
	private ObviRoCollectivePad _obviRoCollectivePad;
	private ObviRoIoIoTelemetry _obviRoIoIoTelemetry;
	
	public DroidIoIoBinaryViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		Log.i(LOG_TAG, "DroidIoIoBinaryViewer: ***");
	}
	
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
		@Override
		public void onGlobalLayout() {
			// The listener removes itself before reading sizes so it runs once; the pads'
			// setLayoutParams calls below request new layout passes that would otherwise call it
			// again each time.
			_obviRoFpvBinaryViewer.getImageView().getViewTreeObserver(). 
				removeOnGlobalLayoutListener(this);
			// Measured sizes are only valid after layout, which is why they are read here and not
			// in getRequiredViews.
			int imgBinaryWidth = _obviRoFpvBinaryViewer.getImageView().
				getMeasuredWidth();
			int imgBinaryHeight = _obviRoFpvBinaryViewer.getImageView().
				getMeasuredHeight();
			setPadsDimension(imgBinaryWidth, imgBinaryHeight);
		}
	};	
	/**
	 * Sizes are in pixels. Example with a viewer measured 600 high, an image 1000x500, cyclic
	 * multiplier 0.1 and collective multiplier 0.6: _topMargin is 100, the cyclic top offset is
	 * round(0.1*500) = 50, and the collective left margin is round(0.6*1000) = 600 with a width of
	 * 400. The cyclic pad then gets topMargin 150, rightMargin 100 and a 900x450 area; the
	 * collective pad gets leftMargin 600, topMargin 100 and a 400x500 area.
	 */
	protected void setPadsDimension(int imgBinaryWidth, int imgBinaryHeight) {
		// Height of the viewer beyond the image's own height, used as the base top margin for both
		// pads.
		int _topMargin = _obviRoFpvBinaryViewer.getMeasuredHeight() - 
				imgBinaryHeight; 		
		// The cyclic multiplier is scaled by the image height for the top offset, while the right
		// margin below scales the same multiplier by the width.
		int _rightTopMarginCyclicPad = Math.round(_cyclicPadDimMultiplier * 
				imgBinaryHeight); 
		int _leftMarginCollectivePad = Math.round(_collectivePadDimMultiplier * 
				imgBinaryWidth);
		// Image width to the right of the collective pad's left margin; it becomes the collective
		// pad's width.
		int _rightMarginCollectivePad = imgBinaryWidth - _leftMarginCollectivePad; 
		RelativeLayout.LayoutParams layoutParams_CyclicPad = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.
						WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_CyclicPad.leftMargin = 0;
		layoutParams_CyclicPad.topMargin = _rightTopMarginCyclicPad + 
				_topMargin;
		layoutParams_CyclicPad.bottomMargin = 0;
		layoutParams_CyclicPad.rightMargin = Math.round(_cyclicPadDimMultiplier * 
				imgBinaryWidth);
		_obviRoCyclicPad.setLayoutParams(layoutParams_CyclicPad);
		// The pad area is the image size minus the cyclic margins, that is, the image area left of
		// its right margin and below its top offset.
		_obviRoCyclicPad.setUpJoystickPad(imgBinaryWidth - 
				layoutParams_CyclicPad.rightMargin, imgBinaryHeight - 
				_rightTopMarginCyclicPad);
		RelativeLayout.LayoutParams layoutParams_CollectivePad = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.
						WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_CollectivePad.leftMargin = _leftMarginCollectivePad;
		layoutParams_CollectivePad.topMargin = _topMargin;
		layoutParams_CollectivePad.bottomMargin = 0;
		layoutParams_CollectivePad.rightMargin = 0;
		_obviRoCollectivePad.setLayoutParams(layoutParams_CollectivePad);
		_obviRoCollectivePad.setUpJoystickPad(_rightMarginCollectivePad, 
				imgBinaryHeight);
		RelativeLayout.LayoutParams layoutParams_GamePadSwitches = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.
						MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_GamePadSwitches.leftMargin = _gamePadSwitchMargins;
		layoutParams_GamePadSwitches.rightMargin = _rightMarginCollectivePad;
		layoutParams_GamePadSwitches.topMargin = _topMargin + 
				_gamePadSwitchMargins;	
		
		
	}
	public Integer getCameraId( ){
		return _obviRoFpvBinaryViewer.getCameraId();
	}
	public void setBinaryImage(String imageBString){
		_obviRoFpvBinaryViewer.setBinaryImage(imageBString);
	}

	public void setBinaryViewer(){
		_obviRoCyclicPad.setViewVisibility(View.VISIBLE);
		_obviRoCollectivePad.setViewVisibility(View.VISIBLE);
		_obviRoIoIoTelemetry.setViewVisibility(View.VISIBLE);
		_obviRoFpvBinaryViewer.setBinaryViewer();
	}
	
	public void unSetBinaryViewer(){
		_obviRoCyclicPad.setViewVisibility(View.INVISIBLE);
		_obviRoCollectivePad.setViewVisibility(View.INVISIBLE);
		_obviRoIoIoTelemetry.setViewVisibility(View.INVISIBLE);
		_obviRoFpvBinaryViewer.unSetBinaryViewer();
	}
	
	public void setMsgUdpBinaryServerStreaming(String viewerState){
		_obviRoFpvBinaryViewer.setMsgUdpBinaryServerStreaming(viewerState);		
	}
	
	public void updateJoystickNobbPosition(MotionEvent ev) {
		_obviRoCyclicPad.updateJoystickNobbPosition(ev);
		_obviRoCollectivePad.updateJoystickNobbPosition(ev);
	}
	public void updateSwitchPosition(final int keyCode) {
		_obviRoIoIoTelemetry.updateSwitchPosition(keyCode);
	}	
	/**
	 * The same key code and motion position go to both pads in turn, cyclic first.
	 */
	public void updateBtnsPosition(final int keyCode, final String motionPosition) {
		_obviRoCyclicPad.updateBtnsPosition(keyCode, motionPosition);
		_obviRoCollectivePad.updateBtnsPosition(keyCode, motionPosition);
	}
	public void updateThrottleTrimPosition(final int keyCode) {
		_obviRoCollectivePad.updateThrottleTrimPosition(keyCode);
	}	
	public void updateCyclicTrimPosition(final int keyCode) {
		_obviRoCyclicPad.updateCyclicTrimPosition(keyCode);
	}	
	private void init(Context context, AttributeSet attrs) {
		_context = context;
		LayoutInflater inflaterIoIoBinaryViewer = (LayoutInflater)context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vDroidIoIoBinaryViewer = inflaterIoIoBinaryViewer.inflate(
				org.obviro.droidioiopad.R.
				layout.droid_ioio_binary_viewer, this);
		// In the layout editor only the inflated layout is shown; resources and children are not
		// loaded, so the child fields stay null and the layout listener is never registered.
		if( !isInEditMode() ){
			getRequiredResources();
		    getRequiredViews();
		}
	}
	private void getRequiredResources() {
		Resources resources = _context.getResources();
		TypedValue typedValue = new TypedValue();
		// getValue with resolveRefs true follows references, and getFloat then reads the value as
		// a raw float, so the resource is expected to hold a plain float.
		resources.getValue(org.obviro.droidioiopad.R.dimen.cyclic_pad_dim_multiplier, typedValue, true);
		_cyclicPadDimMultiplier = typedValue.getFloat();
		typedValue = new TypedValue();
		resources.getValue(org.obviro.droidioiopad.R.dimen.collective_pad_dim_multiplier, typedValue, true);
		_collectivePadDimMultiplier = typedValue.getFloat();
		_gamePadSwitchMargins = resources.getInteger(org.obviro.droidioiopad.R.integer.game_pad_switch_margins);
	}
	private void getRequiredViews() {
		// Children are found in the inflated view; the casts require the layout to use these
		// classes for these ids.
		_obviRoFpvBinaryViewer = 
    		(ObviRoFpvBinaryViewer) _vDroidIoIoBinaryViewer.findViewById(org.obviro.droidioiopad.R.id.obviRoFpvBinaryViewer);		
		_obviRoCyclicPad = 
				(ObviRoCyclicPad) _vDroidIoIoBinaryViewer.findViewById(org.obviro.droidioiopad.R.id.obviRoCyclicPad);
		_obviRoCollectivePad = 
				(ObviRoCollectivePad) _vDroidIoIoBinaryViewer.
				findViewById(org.obviro.droidioiopad.R.id.obviRoCollectivePad);
		_obviRoIoIoTelemetry = 
				(ObviRoIoIoTelemetry) _vDroidIoIoBinaryViewer.
				findViewById(org.obviro.droidioiopad.R.id.obviRoIoIoTelemetry);
		
		// Registered on the image view, whose measured size drives setPadsDimension.
		_obviRoFpvBinaryViewer.getImageView().getViewTreeObserver(). 
			addOnGlobalLayoutListener(onGlobalLayoutListener);		
	}
	
	public void updateFpvTelemetry(final HashMap<String, String> telemetry) {
		_obviRoFpvBinaryViewer.updateFpvTelemetry(telemetry);		
	}
	public String getSwitchRelPos() {
		return _obviRoIoIoTelemetry.getSwitchRelPos();
	}
	
	public String getRudderRelativePosition() {
		return _obviRoCyclicPad.getRudderRelativePosition();
	}

	public String getElevatorRelativePosition() {
		return _obviRoCyclicPad.getElevatorRelativePosition();
	}

	public String getThrottleRelativePosition() {
		return _obviRoCollectivePad.getThrottleRelativePosition();
	}

	public String getAileronRelativePosition() {
		return _obviRoCollectivePad.getAileronRelativePosition();
	}

	/**
	 * Returns the pad view's z elevation from View.getElevation, not a flight-control position
	 * like the other getters.
	 */
	public float getCyclicPadElevation() {
		return _obviRoCyclicPad.getElevation();
	}
	
	
}
