/*
 * Hosts one ObviRoCyclicNobb inflated from a layout and passes size setup and gamepad motion,
 * button and trim-key events straight to it, returning its formatted rudder and elevator readouts.
 * The pad starts invisible and is shown through setViewVisibility. Its one-shot global layout
 * listener can size the nobb from measured dimensions once layout has happened, which
 * setUpJoystickNobb needs.
 */
package org.obviro.droidioiopad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Permits the newer listener-removal call, which is reached only on Jelly Bean and later.
 */
@SuppressLint("NewApi")
public class ObviRoCyclicPad extends FrameLayout {
	private static final String LOG_TAG = "DACyclicPad";
	
	/**
	 * The nobb inflated into this pad.
	 */
	private ObviRoCyclicNobb _obviRoCyclicNobb;	
	private View _obviRoCyclicPad;
	
	public ObviRoCyclicPad(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		init(context, attrs);
		Log.i(LOG_TAG, "ObviRoCyclicPad: ***");
	}
	
    public ObviRoCyclicPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
	/**
	 * Removes itself first, so it sizes the nobb only on the first layout pass after registration,
	 * and later layouts leave the nobb in place. It uses the nobb's own measured size as the pad
	 * size.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int visibleWidth;
			int visibleHeight;
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            	_obviRoCyclicNobb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
            	_obviRoCyclicNobb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
	
			visibleWidth = _obviRoCyclicNobb.getMeasuredWidth();
			visibleHeight = _obviRoCyclicNobb.getMeasuredHeight();
			_obviRoCyclicNobb.setUpJoystickNobb(visibleWidth, visibleHeight);
		}
	};
    
	/**
	 * An alternative to the listener when the caller already knows the size; both need the nobb
	 * measured.
	 */
	public void setUpJoystickPad(int width, int height) {
		_obviRoCyclicNobb.setUpJoystickNobb(width, height);
	}

	public void updateJoystickNobbPosition(MotionEvent event) {
		_obviRoCyclicNobb.updateJoystickNobbPosition(event);
	}
	
	public void updateBtnsPosition(int keyCode, String keyActionDesc) {
		_obviRoCyclicNobb.updateBtnsPosition(keyCode, keyActionDesc);
	}
	
	public void updateCyclicTrimPosition(int keyCode) {
		_obviRoCyclicNobb.updateCyclicTrimPosition(keyCode);
	}

	/**
	 * Inflating with this as root returns this pad, so this changes the pad's own visibility.
	 */
	public void setViewVisibility(int visibility) {
		_obviRoCyclicPad.setVisibility(visibility);
	}

	private void init(Context context, AttributeSet attrs) { 
		LayoutInflater inflater;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    _obviRoCyclicPad = inflater.inflate(R.layout.droid_apps_cyclic_pad, this);
	    
		if (!this.isInEditMode()) {
			// Hidden until a caller shows it through setViewVisibility.
			setVisibility(View.INVISIBLE);			
		    getRequiredResources();
		    getRequiredViews();
		}
	}

    private void getRequiredViews() {
		_obviRoCyclicNobb = (ObviRoCyclicNobb)_obviRoCyclicPad.findViewById(R.id.obviRoCyclicNobb);
    }
    
	public String getRudderRelativePosition() {
		return _obviRoCyclicNobb.getRudderRelativePosition();
	}
	
	public String getElevatorRelativePosition() {
		return _obviRoCyclicNobb.getElevatorRelativePosition();
	}	
	
    private void getRequiredResources() {
    }
}
