package org.obviro.cameracontrol.libs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.obviro.components.ObviRoCameraControlsHandler;
import org.obviro.sockets.MsgParser;

/**
 * A row of three toggle buttons (record, spy frame, flash LED), each with a caption. A button's
 * content description holds the action it sends when tapped. Camera updates rewrite the image,
 * description and caption together.
 */
public class CameraDroidFpvControllerControls extends LinearLayout {
	private static final String LOG_TAG = "ControllerControls";
	
	private Context _context;
	private View _cameraDroidControllerControls;
	
	private ObviRoCameraControlsHandler _cameraControlControls;
	
	private ImageButton _btnControlsRec;
	private TextView _txtControlsRec;
	
	private ImageButton _btnControlsSf;
	private TextView _txtControlsSf;
	
	private ImageButton _btnControlsFl;
	private TextView _txtControlsFl;

	private Drawable _imgBtnRecOn;
	private Drawable _imgBtnRecOff;
	private Drawable _imgBtnSpyFrameOn;
	private Drawable _imgBtnSpyFrameOff;
	private Drawable _imgBtnFlashLedOn;
	private Drawable _imgBtnFlashLedOff;

	private String _controllerRecStatus;
	private String _controllerSpyFrameStatus;
	private String _controllerFlashLedStatus;
	
	private String _cameraDroidRecStatus;
	private String _cameraDroidSpyFrameStatus;
	private String _cameraDroidFlashLedStatus;
	
	/**
	 * These three maps are keyed by the handler's six action strings, so those strings must all
	 * differ. On a clash the later put wins and two buttons share one entry.
	 */
	private HashMap<String, String> _cameraDroidControllerActionCDs = new HashMap<String, String>();
	private HashMap<String, String> _cameraDroidControllerActionTXTs = new HashMap<String, String>();
	private HashMap<String, Drawable> _cameraDroidControllerActionIBs = new HashMap<String, Drawable>();

	/**
	 * Keyed by "REC", "CF" and "FL". These must match the keys of the maps passed to
	 * updateCameraControls.
	 */
	private HashMap<String, TextView> _cameraDroidControllerActionTextViews = new HashMap<String, TextView>();
	private HashMap<String, ImageButton> _cameraDroidControllerActionImageButtons = new HashMap<String, ImageButton>();

	public CameraDroidFpvControllerControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private OnClickListener btnClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			updateControllerControls(v);
		}
	};
	
	/**
	 * Copies the tapped button's content description into that button's controller status. The
	 * views stay unchanged until the next camera update.
	 */
	protected void updateControllerControls(View v) {
		int id = v.getId();
		// The lookup by id on the inflated root yields the clicked button, so the equals checks
		// below match it against the stored fields.
		ImageButton btn = (ImageButton) _cameraDroidControllerControls.findViewById(id);

		// The cast holds when the description was set from a String, as setCameraControls does.
		String actionCmd = (String) btn.getContentDescription();
		
		if (btn.equals(_btnControlsRec)) {
			setControllerRecStatus(actionCmd);
		} else if (btn.equals(_btnControlsSf)) {
			setControllerSpyFrameStatus(actionCmd);
		} else if (btn.equals(_btnControlsFl)) {
			setControllerFlashLedStatus(actionCmd);
		}
	}
	
	public void updateCameraControls(HashMap<String, String> cameraHashMap) {
		setCameraControls(cameraHashMap);
	}
	
	public String getCdBtnControlActionRecOn() {
		return _cameraControlControls.getCdBtnControlActionRecOn();
	}
	
	public String getCdBtnControlActionRecOff() {
		return _cameraControlControls.getCdBtnControlActionRecOff();
	}

	private void init(Context context, AttributeSet attrs) {
		_context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With this layout as root, the children attach directly to it and inflate returns this
		// layout.
		_cameraDroidControllerControls = inflater.inflate(R.layout.camera_droidfpv_controller_controls, this);
		
		// The layout editor shows only the inflated layout, with no handler and no drawables.
		if (!isInEditMode()) {
			getRequiredResources();
			// Must run after getRequiredResources, because the initial statuses come from
			// _cameraControlControls.
			getRequiredViews();
		}
	}
	
	private void getRequiredResources() {
		_cameraControlControls = new ObviRoCameraControlsHandler(_context);
		
		// Each action maps to its opposite. Example: the camera reports SpyFrameOn, and the
		// spy-frame button's description becomes SpyFrameOff.
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionRecOn(), _cameraControlControls.getCdBtnControlActionRecOff());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionRecOff(), _cameraControlControls.getCdBtnControlActionRecOn());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOn(), _cameraControlControls.getCdBtnControlActionSpyFrameOff());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOff(), _cameraControlControls.getCdBtnControlActionSpyFrameOn());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionFlashLedOn(), _cameraControlControls.getCdBtnControlActionFlashLedOff());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionFlashLedOff(), _cameraControlControls.getCdBtnControlActionFlashLedOn());
		
		// The caption text is for the opposite action, in step with the description.
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionRecOn(), _cameraControlControls.getTxtControlActionRecOff());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionRecOff(), _cameraControlControls.getTxtControlActionRecOn());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOn(), _cameraControlControls.getTxtControlActionSpyFrameOff());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOff(), _cameraControlControls.getTxtControlActionSpyFrameOn());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionFlashLedOn(), _cameraControlControls.getTxtControlActionFlashLedOff());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionFlashLedOff(), _cameraControlControls.getTxtControlActionFlashLedOn());
		
		Resources res = _context.getResources();
	
		// Uses the single-argument getDrawable on every API level, with no theme passed.
		_imgBtnRecOn = res.getDrawable(R.drawable.btn_rec_on);
		_imgBtnRecOff = res.getDrawable(R.drawable.btn_rec_off);
		_imgBtnSpyFrameOn = res.getDrawable(R.drawable.btn_spyframe_on);
		_imgBtnSpyFrameOff = res.getDrawable(R.drawable.btn_spyframe_off);
		_imgBtnFlashLedOn = res.getDrawable(R.drawable.btn_flashled_on);
		_imgBtnFlashLedOff = res.getDrawable(R.drawable.btn_flashled_off);
		
		// The image shows the opposite action. A report of FlashLedOn puts btn_flashled_off on the
		// flash button.
		_cameraDroidControllerActionIBs.put(_cameraControlControls.getCdBtnControlActionRecOn(), _imgBtnRecOff);
		_cameraDroidControllerActionIBs.put(_cameraControlControls.getCdBtnControlActionRecOff(), _imgBtnRecOn);
		_cameraDroidControllerActionIBs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOn(), _imgBtnSpyFrameOff);
		_cameraDroidControllerActionIBs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOff(), _imgBtnSpyFrameOn);
		_cameraDroidControllerActionIBs.put(_cameraControlControls.getCdBtnControlActionFlashLedOn(), _imgBtnFlashLedOff);
		_cameraDroidControllerActionIBs.put(_cameraControlControls.getCdBtnControlActionFlashLedOff(), _imgBtnFlashLedOn);
	}

	/**
	 * Control Panel
	 * 
	 * Init View items
	 */	
	private void getRequiredViews() {
		_btnControlsRec = (ImageButton) _cameraDroidControllerControls.findViewById(R.id.btnDroidFpvControlsRec);
		_txtControlsRec = (TextView) _cameraDroidControllerControls.findViewById(R.id.txtDroidFpvControlsRec);
		_btnControlsRec.setOnClickListener(btnClickHandler);
				
		_btnControlsSf = (ImageButton) _cameraDroidControllerControls.findViewById(R.id.btnDroidFpvControlsSf);
		_txtControlsSf = (TextView) _cameraDroidControllerControls.findViewById(R.id.txtDroidFpvControlsSf);
		_btnControlsSf.setOnClickListener(btnClickHandler);
		
		_btnControlsFl = (ImageButton) _cameraDroidControllerControls.findViewById(R.id.btnDroidFpvControlsFl);
		_txtControlsFl = (TextView) _cameraDroidControllerControls.findViewById(R.id.txtDroidFpvControlsFl);
		_btnControlsFl.setOnClickListener(btnClickHandler);
		
		// to cycle the code, "CD" elements have a reference to their corresponding display elements
		_cameraDroidControllerActionImageButtons.put(MsgParser.KEY_RECORD, _btnControlsRec);
		_cameraDroidControllerActionImageButtons.put(MsgParser.KEY_CAMFRAME, _btnControlsSf);
		_cameraDroidControllerActionImageButtons.put(MsgParser.KEY_FLASHLED, _btnControlsFl);
		
		_cameraDroidControllerActionTextViews.put(MsgParser.KEY_RECORD, _txtControlsRec);
		_cameraDroidControllerActionTextViews.put(MsgParser.KEY_CAMFRAME,	_txtControlsSf);
		_cameraDroidControllerActionTextViews.put(MsgParser.KEY_FLASHLED,	_txtControlsFl);
		
		// set initial status
		setControllerRecStatus(_cameraControlControls.getCdBtnControlActionRecOff());
		setControllerSpyFrameStatus(_cameraControlControls.getCdBtnControlActionSpyFrameOff());
		setControllerFlashLedStatus(_cameraControlControls.getCdBtnControlActionFlashLedOff());
	}
	
	/**
	 * Names with no matching button or caption are skipped. An unknown action gets null from every
	 * map, which clears the button's image, description and caption.
	 */
	private void setCameraControls(HashMap<String, String> cameraHashMap) {
		for (String cdElementKey : cameraHashMap.keySet()) {
			String cdBtnStatus = cameraHashMap.get(cdElementKey);

			ImageButton ibCtrlElement = _cameraDroidControllerActionImageButtons.get(cdElementKey);
			TextView txtCtrlElement = _cameraDroidControllerActionTextViews.get(cdElementKey);
			
			if ((ibCtrlElement != null) && (txtCtrlElement != null)) {
				Drawable ibCtrlImage = _cameraDroidControllerActionIBs.get(cdBtnStatus);
				String ibCtrlCd = _cameraDroidControllerActionCDs.get(cdBtnStatus);
				String txtCtrlElementTxt = _cameraDroidControllerActionTXTs.get(cdBtnStatus);
				
				ibCtrlElement.setImageDrawable(ibCtrlImage);
				ibCtrlElement.setContentDescription(ibCtrlCd);
				txtCtrlElement.setText(txtCtrlElementTxt);
			}
		}
	}
	
	public String getControllerRecStatus() {
		return _controllerRecStatus;
	}
	
	/**
	 * Only stores the value. The button's appearance changes only through setCameraControls.
	 */
	public void setControllerRecStatus(String status) {
		_controllerRecStatus = status;
	}
	
	public String getControllerSpyFrameStatus() {
		return _controllerSpyFrameStatus;
	}
	
	public void setControllerSpyFrameStatus(String status) {
		_controllerSpyFrameStatus = status;
	}
	
	public String getControllerFlashLedStatus() {
		return _controllerFlashLedStatus;
	}
	
	public void setControllerFlashLedStatus(String status) {
		_controllerFlashLedStatus = status;
	}
	
	public String getCameraDroidRecStatus() {
		return _cameraDroidRecStatus;
	}
	
	public void setCameraDroidRecStatus(String status) {
		_cameraDroidRecStatus = status;
	}
	
	public String getCameraDroidSpyFrameStatus() {
		return _cameraDroidSpyFrameStatus;
	}
	
	public void setCameraDroidSpyFrameStatus(String status) {
		_cameraDroidSpyFrameStatus = status;
	}
	
	public String getCameraDroidFlashLedStatus() {
		return _cameraDroidFlashLedStatus;
	}
	
	public void setCameraDroidFlashLedStatus(String status) {
		_cameraDroidFlashLedStatus = status;
	}
}
