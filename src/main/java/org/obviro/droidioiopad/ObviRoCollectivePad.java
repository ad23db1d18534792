/*
 * Frame that inflates a layout holding one collective nobb and forwards stick, button and trim
 * events and position reads to it. It starts invisible until setViewVisibility is called. Its
 * layout listener measures the nobb once and passes the size to setUpJoystickNobb.
 */
package org.obviro.droidioiopad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Wrapper pad that forwards stick and button events to its single collective nobb.
 */
public class ObviRoCollectivePad  extends FrameLayout {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = "ObviRoCollectivePad";

	private ObviRoCollectiveNobb _obviRoCollectiveNobb;

	private View _obviRoCollectivePad;

	public ObviRoCollectivePad(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	@SuppressLint("NewApi")
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener  = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			int width;
			int height;

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

				_obviRoCollectiveNobb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {

				_obviRoCollectiveNobb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			width =_obviRoCollectiveNobb.getMeasuredWidth();
			height =_obviRoCollectiveNobb.getMeasuredHeight();

			_obviRoCollectiveNobb.setUpJoystickNobb(width, height);
		}
	};

	/**
	 * Lets a caller pass a known size instead of waiting for layout.
	 */
	public void setUpJoystickPad(int width, int height) {

		_obviRoCollectiveNobb.setUpJoystickNobb(width, height);
	}

	public void updateJoystickNobbPosition(MotionEvent event){

		_obviRoCollectiveNobb.updateJoystickNobbPosition(event);
	}

	public void updateBtnsPosition(int keyCode, String action){

		_obviRoCollectiveNobb.updateBtnsPosition(keyCode, action);
	}

	public void updateThrottleTrimPosition(int keyCode){

		_obviRoCollectiveNobb.updateThrottleTrimPosition(keyCode);
	}

	/**
	 * inflate with a non-null root returns that root, so this sets the visibility of the pad
	 * itself.
	 */
	public void setViewVisibility(int visibility) {

		_obviRoCollectivePad.setVisibility(visibility);
	}
	
	private void init(Context context, AttributeSet attrs) {

		LayoutInflater inflater;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_obviRoCollectivePad = inflater.inflate(R.layout.droid_apps_collective_pad, this);

		if(isInEditMode() == false) {

			// Hidden from the start; the owner reveals it through setViewVisibility.
			setVisibility(View.INVISIBLE);

			getRequiredResources();
			getRequiredViews();
		}
	}

	private void getRequiredViews() {

		_obviRoCollectiveNobb = (ObviRoCollectiveNobb)_obviRoCollectivePad.findViewById(R.id.obviRoCollectiveNobb);
	}

	private void getRequiredResources() {
	}

	/**
	 * Both getters return the nobb's formatted strings, so they depend on the nobb having been set
	 * up.
	 */
	public String getThrottleRelativePosition() {
		
		return _obviRoCollectiveNobb.getThrottleRelativePosition();
	}
	
	public String getAileronRelativePosition() {
		
		return _obviRoCollectiveNobb.getAileronRelativePosition();
	}
}
