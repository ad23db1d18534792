package org.obviro.cameracontrol.libs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.obviro.components.ObviRoCameraControlsHandler;
import org.obviro.sockets.MsgParser;

/**
 * A control panel of three toggle buttons (record, spy frame, flash LED), each with a caption. A
 * button's content description holds the action it sends when tapped. Camera updates rewrite the
 * image, description and caption together.
 */
public class CameraDroidControllerControls extends TableLayout {
	private static final String LOG_TAG = "CDControllerControls";
	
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
	 * differ. On a clash the later put wins and two buttons would share one entry.
	 */
	private HashMap<String, String> _cameraDroidControllerActionCDs = new HashMap<String, String>();
	private HashMap<String, String> _cameraDroidControllerActionTXTs = new HashMap<String, String>();
	private HashMap<String, Drawable> _cameraDroidControllerActionIBs = new HashMap<String, Drawable>();

	/**
	 * Keyed by the element names "REC", "CF" and "FL". These must match the keys of the maps
	 * passed to updateCameraControls.
	 */
	private HashMap<String, TextView> _cameraDroidControllerActionTextViews = new HashMap<String, TextView>();
	private HashMap<String, ImageButton> _cameraDroidControllerActionImageButtons = new HashMap<String, ImageButton>();

	public CameraDroidControllerControls(Context context, AttributeSet attrs) {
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
	 * button's image and caption stay as they are until the next camera update.
	 */
	protected void updateControllerControls(View v) {
		int id = v.getId();
		// findViewById on the inflated root returns the clicked button, so the equals checks below
		// match it against the stored fields.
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
	
	/**
	 * The map goes from element name to the action the camera last reported for it.
	 */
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

		// With this panel as root, the layout's children attach directly to it, and inflate
		// returns the panel itself.
		_cameraDroidControllerControls = inflater.inflate(R.layout.camera_droid_controller_controls, this);
		
		// In the layout editor the handler and drawables are not built, so only the bare inflated
		// layout is shown.
		if (!isInEditMode()) {
			getRequiredResources();
			// Must run after getRequiredResources, because getRequiredViews reads
			// _cameraControlControls for the initial statuses.
			getRequiredViews();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void getRequiredResources() {
		_cameraControlControls = new ObviRoCameraControlsHandler(_context);
		
		// Each action maps to its opposite, so after a camera report the button offers the reverse
		// action. Example: the camera reports RecOn, and the record button's description becomes
		// RecOff.
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionRecOn(), _cameraControlControls.getCdBtnControlActionRecOff());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionRecOff(), _cameraControlControls.getCdBtnControlActionRecOn());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOn(), _cameraControlControls.getCdBtnControlActionSpyFrameOff());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOff(), _cameraControlControls.getCdBtnControlActionSpyFrameOn());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionFlashLedOn(), _cameraControlControls.getCdBtnControlActionFlashLedOff());
		_cameraDroidControllerActionCDs.put(_cameraControlControls.getCdBtnControlActionFlashLedOff(), _cameraControlControls.getCdBtnControlActionFlashLedOn());
		
		// The caption is the text of the opposite action, matching the description set from the
		// map above.
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionRecOn(), _cameraControlControls.getTxtControlActionRecOff());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionRecOff(), _cameraControlControls.getTxtControlActionRecOn());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOn(), _cameraControlControls.getTxtControlActionSpyFrameOff());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionSpyFrameOff(), _cameraControlControls.getTxtControlActionSpyFrameOn());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionFlashLedOn(), _cameraControlControls.getTxtControlActionFlashLedOff());
		_cameraDroidControllerActionTXTs.put(_cameraControlControls.getCdBtnControlActionFlashLedOff(), _cameraControlControls.getTxtControlActionFlashLedOn());
		
		Resources res = _context.getResources();
	
		// The theme-taking getDrawable overload exists only from Lollipop on. Older levels use the
		// single-argument form, which the suppression above covers.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			_imgBtnRecOn = res.getDrawable(R.drawable.btn_rec_on);
			_imgBtnRecOff = res.getDrawable(R.drawable.btn_rec_off);
			_imgBtnSpyFrameOn = res.getDrawable(R.drawable.btn_spyframe_on);
			_imgBtnSpyFrameOff = res.getDrawable(R.drawable.btn_spyframe_off);
			_imgBtnFlashLedOn = res.getDrawable(R.drawable.btn_flashled_on);
			_imgBtnFlashLedOff = res.getDrawable(R.drawable.btn_flashled_off);
		} else {
			// Drawables resolve against the application's theme, not the theme of the context this
			// view was created with.
			Resources.Theme t = _context.getApplicationContext().getTheme();
	
			_imgBtnRecOn = res.getDrawable(R.drawable.btn_rec_on, t);
			_imgBtnRecOff = res.getDrawable(R.drawable.btn_rec_off, t);
			_imgBtnSpyFrameOn = res.getDrawable(R.drawable.btn_spyframe_on, t);
			_imgBtnSpyFrameOff = res.getDrawable(R.drawable.btn_spyframe_off, t);
			_imgBtnFlashLedOn = res.getDrawable(R.drawable.btn_flashled_on, t);
			_imgBtnFlashLedOff = res.getDrawable(R.drawable.btn_flashled_off, t);
		}
		
		// The image also shows the opposite action. A camera report of RecOn puts btn_rec_off on
		// the record button.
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
		_btnControlsRec = (ImageButton) _cameraDroidControllerControls.findViewById(R.id.btnControlsRec);
		_txtControlsRec = (TextView) _cameraDroidControllerControls.findViewById(R.id.txtControlsRec);
		_btnControlsRec.setOnClickListener(btnClickHandler);
				
		_btnControlsSf = (ImageButton) _cameraDroidControllerControls.findViewById(R.id.btnControlsSf);
		_txtControlsSf = (TextView) _cameraDroidControllerControls.findViewById(R.id.txtControlsSf);
		_btnControlsSf.setOnClickListener(btnClickHandler);
		
		_btnControlsFl = (ImageButton) _cameraDroidControllerControls.findViewById(R.id.btnControlsFl);
		_txtControlsFl = (TextView) _cameraDroidControllerControls.findViewById(R.id.txtControlsFl);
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
	 * Element names with no matching button or caption are skipped. An action outside the six
	 * known ones gets null from all three maps, which clears the button's image, description and
	 * caption.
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
	 * Only stores the value. The button's appearance is driven solely by setCameraControls.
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
