/*
 * Edits a list of PWM output pin settings inside an inflated layout and stores them with Android
 * SharedPreferences. One index preferences file maps each pin number to the name of a per-pin
 * file, and that file holds the pin's control types, PWM limits, output method and frequency.
 * Loading fills _pinsSettingsPinItems and a ListView through a row adapter. Clicking a row copies
 * that pin into the editor fields and radio groups, and the Add and Remove buttons change only the
 * in-memory list. Saving, exporting and importing all start from the index file, so its name must
 * be set, and a load must have run, before the list is edited or stored.
 */
package org.obviro.droidioiopad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obviro.utils.ObviRoComponentsUtils;

/**
 * The only constructor takes an AttributeSet, so the view is built from a layout file. When the
 * pinsSettingsFile attribute is present, its value is used as the full index file name, with no
 * suffix added.
 */
public class PWMPinsSettings extends LinearLayout {
	 
	private static final String LOG_TAG =  PWMPinsSettings.class.getSimpleName();
	
	/**
	 * Source of resources, views and preferences. The row adapter also receives this context and
	 * casts it to Activity, so it must be an Activity for rows to inflate.
	 */
	private Context _context;
	/**
	 * Holds the result of inflating with this view as the root, and every findViewById call in
	 * this class searches from here.
	 */
	private View _vPWMPinsSettings;
	
	private Button _btnPinsSettingsPinAdd;
	private Button _btnPinsSettingsPinRemove;
	private Button _btnPinsSettingsImp;
	private Button _btnPinsSettingsExp;
	private Button _btn4wSettingsImp;
	private Button _btnFullSettingsImp;
	private ListView _lvPinsSettingsPinsList;
	
	/**
	 * Maps each control-type letter (T, A, E, R or S) to its radio group. getControlTypes and
	 * setPinsSettingsSelectedPinItem iterate it to move values between a pin item and the UI.
	 */
	private HashMap<String, RadioGroup> _controlTypeRadioGroups = new HashMap<String, RadioGroup>();
	/**
	 * For each group, maps each of its three buttons to the integer that is stored when that
	 * button is checked.
	 */
	private HashMap<RadioGroup, HashMap<RadioButton, Integer>> _controlTypeRadioGroupValues = new HashMap<RadioGroup, HashMap<RadioButton,Integer>>();
	
	private RadioGroup _rgPinsSettingsThrottlePinDir;
	private RadioButton _rbPinsSettingsThrottleNa;
	private RadioButton _rbPinsSettingsThrottlePinDirNeg;
	private RadioButton _rbPinsSettingsThrottlePinDirPos;
	
	private RadioGroup _rgPinsSettingsAileronPinDir;
	private RadioButton _rbPinsSettingsAileronNa;
	private RadioButton _rbPinsSettingsAileronPinDirNeg;
	private RadioButton _rbPinsSettingsAileronPinDirPos;
	
	private RadioGroup _rgPinsSettingsElevatorPinDir;
	private RadioButton _rbPinsSettingsElevatorNa;
	private RadioButton _rbPinsSettingsElevatorPinDirNeg;
	private RadioButton _rbPinsSettingsElevatorPinDirPos;
	
	private RadioGroup _rgPinsSettingsRudderPinDir;
	private RadioButton _rbPinsSettingsRudderNa;
	private RadioButton _rbPinsSettingsRudderPinDirNeg;
	private RadioButton _rbPinsSettingsRudderPinDirPos;
	
	private RadioGroup _rgPinsSettingsSwitchPinDir;
	private RadioButton _rbPinsSettingsSwitchNa;
	private RadioButton _rbPinsSettingsSwitchPinDirNeg;
	private RadioButton _rbPinsSettingsSwitchPinDirPos;
	
	private EditText _fldPinsSettingsPinNumber;
	private EditText _fldPinsSettingsMaxPwm;
	private EditText _fldPinsSettingsMinPwm;
	private EditText _fldPinsSettingsNeutralPwm;
	private EditText _fldPinsSettingsPinFreq;
	
	/**
	 * Names of the three import sources, read from string resources. importSharedPreferences
	 * compares its argument with _importSettingsBkp to choose between the downloads folder and the
	 * app assets.
	 */
	private String _importSettingsBkp;
	private String _importSettings4W;
	private String _importSettingsFull;
	private String _applicationFolder;
	
	/**
	 * Fallbacks read by getRequiredResources. They are the defaults used when a pin file lacks a
	 * key, and the control-type and direction values also serve as the radio button values.
	 */
	private String _dfltValueSettings;
	private int _dfltPinNumber;
	private float _dfltMaxPwm;
	private float _dfltMinPwm;
	private float _dfltNeutralPwm;
	private int _dfltControlTypeNa;
	private int _dfltPinDirectionPositive;
	private int _dfltPinDirectionNegative;
	private int _dfltPinFreq;
	private String _dfltPinOutputMethodPwm;
	
	/**
	 * Keys inside each per-pin preferences file. A pin's control types are stored in the same file
	 * under their one-letter keys.
	 */
	public static final String KEY_SHARED_PREFERENCES_MAX_PWM  = "Max_Pwm";
	public static final String KEY_SHARED_PREFERENCES_MIN_PWM  = "Min_Pwm";
	public static final String KEY_SHARED_PREFERENCES_NEUTRAL_PWM = "Neutral_Pwm";
	public static final String KEY_SHARED_PREFERENCES_PIN_NUMBER = "Pin_Number";
	public static final String KEY_SHARED_PREFERENCES_PIN_DIRECTION = "Pin_Direction";
	public static final String KEY_SHARED_PREFERENCES_PIN_OUTPUT_METHOD = "Pin_OutPut_Method";
	public static final String KEY_SHARED_PREFERENCES_PIN_FREQUENCY = "Pin_Frequency";
	
	/**
	 * Appended to the name passed to setSharedPreferencesFile when its flag is true.
	 */
	private static final String SHARED_PREFERENCES_FILE_SUFFIX = "PWMPinsSettings";
	
	/**
	 * Name of the index file. Each per-pin file is named with this name followed by the pin
	 * number.
	 */
	private String _sharedPreferencesFile;
	
	/**
	 * The list shown in the ListView and changed by Add and Remove. The adapter holds this same
	 * list, so every change is followed by setPinsSettingsAdapter to redraw. It stays null until
	 * setSharedPreferences runs.
	 */
	private List<PWMPinItem> _pinsSettingsPinItems;
	/**
	 * Copied in setSharedPreferences and not updated by saving, so it still names the pins whose
	 * files were last loaded or imported.
	 */
	private List<PWMPinItem> _pinsSettingsOriginalPinItems;
	/**
	 * The row clicked last, which Remove deletes. It stays set after a removal or a reload.
	 */
	private PWMPinItem _selectedPwmPinItem;
	
	public PWMPinsSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    	
        init(context, attrs);
        
        Log.i(LOG_TAG, "PWMPinsSettings: ***");
        
    }
	
	/**
	 * A row click copies the clicked pin into the editors and makes it the target of Remove.
	 */
	private AdapterView.OnItemClickListener lvOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			PWMPinItem selectedPwmPinItem = (PWMPinItem) adapterView.getItemAtPosition(position);
			setPinsSettingsSelectedPinItem(selectedPwmPinItem);
			
		}
	};

	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBtnClickHandler(v);
		}
	};
	
	/**
	 * Looks up the clicked view's id inside this layout and compares the result with the stored
	 * buttons, so only the six registered buttons have an effect.
	 */
	public void onBtnClickHandler(View vButton){  
		
		int buttonId = vButton.getId();		
		Button btnButton = (Button)_vPWMPinsSettings.findViewById(buttonId);
		  
		if(btnButton.equals(_btnPinsSettingsPinAdd)){
		  
			try {
				addPinsSettingsPinItem();
			} catch (NumberFormatException e) {
				// a field that is no number adds nothing
			}
		   
		} else if(btnButton.equals(_btnPinsSettingsPinRemove)){
		  
			removePinsSettingsPinItem();
		   
		} else if(btnButton.equals(_btnPinsSettingsExp)){
		  
			exportSharedPreferences();
		   
		} else if(btnButton.equals(_btnPinsSettingsImp)){
		  
			importSharedPreferences(_importSettingsBkp);
		   
		} else if(btnButton.equals(_btn4wSettingsImp)){
		  
			importSharedPreferences(_importSettings4W);
		   
		} else if(btnButton.equals(_btnFullSettingsImp)){
		  
			importSharedPreferences(_importSettingsFull);
		   
		}
		 
		  
	}

	/**
	 * With idWithoutSuffix true the suffix is appended, so "Pad" becomes "PadPWMPinsSettings";
	 * with false the name is used as given. This only sets the name, so call resetPWMPinsSettings
	 * afterwards to load from it. The flag is a boxed Boolean that the if unboxes, so it must not
	 * be null.
	 */
	public void setSharedPreferencesFile(String sharedPreferencesFile, Boolean idWithoutSuffix){
			
		if(idWithoutSuffix) { 
			_sharedPreferencesFile = sharedPreferencesFile + SHARED_PREFERENCES_FILE_SUFFIX; 
		} else { 
			_sharedPreferencesFile = sharedPreferencesFile; 
		}
			
	}
	
	/**
	 * Reloads the list from the index file, dropping edits that were not saved, and takes a new
	 * snapshot for the clearing step of the next save.
	 */
	public void resetPWMPinsSettings(){
		 
		setSharedPreferences();
		
	}
	
	/**
	 * Writes the in-memory list to the index and per-pin files and leaves the list unchanged.
	 */
	public void savePWMPinsSettings(){
		 
		saveSharedPreferences();
		
	}

	/**
	 * Inflates the layout into this view. Outside the layout editor preview, it then reads
	 * resources before views, because getRequiredViews stores the default integers as radio button
	 * values. With no pinsSettingsFile attribute nothing is loaded, and the list stays null until
	 * the owner calls setSharedPreferencesFile and then resetPWMPinsSettings.
	 */
	private void init(Context context, AttributeSet attrs) {
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vPWMPinsSettings = inflater.inflate(R.layout.pwm_pins_settings, this);

		if(!this.isInEditMode()){
		
			String sharedPreferencesFile = ObviRoComponentsUtils.getCustomStringAttrValue(context, attrs, R.styleable.PWMPinsSettings, R.styleable.PWMPinsSettings_pinsSettingsFile);
			
			getRequiredResources();
			getRequiredViews();
			
			if(sharedPreferencesFile != null && !sharedPreferencesFile.equals("")){
				setSharedPreferencesFile(sharedPreferencesFile, false);	
				setSharedPreferences();
				setComponentsStatus();
				
			}
		
		}
		
	}
	
	/**
	 * Enables the import-backup button only when getSharedPreferencesExportStatus finds more than
	 * one entry in the downloads folder. Each call to that method saves the current list before it
	 * checks.
	 */
	private void setComponentsStatus(){
		getSharedPreferencesExportStatus();
		_btnPinsSettingsImp.setEnabled(getSharedPreferencesExportStatus());
	}
	
	private void setSharedPreferences(){
		 
		// The loaded list is kept apart from the edited one, so clearSharedPreferences also walks
		// the pins removed since, on the next save.
		_pinsSettingsPinItems = getPwmPinsSettingsPinItems();
		_pinsSettingsOriginalPinItems = new ArrayList<PWMPinItem>(_pinsSettingsPinItems);
		setPinsSettingsAdapter();
	}
	
	/**
	 * Empties the file of every pin in the snapshot; the index file is not touched here. For
	 * example, base name "Pins" with snapshot pins 3 and 5 clears "Pins3" and "Pins5", so a pin
	 * removed since loading leaves no data behind.
	 */
	private void clearSharedPreferences(){
		
		String sharedPreferencesFile ;
		int sharedPreferencesPinNumber ;
		
		for(PWMPinItem pinItem : _pinsSettingsOriginalPinItems){
			
			sharedPreferencesPinNumber = pinItem.getPinNumber();
			
			// file name is the main preferences file followed by the pin number, as saveSharedPreferences names it
			sharedPreferencesFile = String.format("%s%s", _sharedPreferencesFile, Integer.toString(sharedPreferencesPinNumber));
		
			
			SharedPreferences sharedPreferences = 
				_context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
				
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			
			sharedPreferencesEditor.clear();

			// commit finishes the clear before saveSharedPreferences writes these files again for
			// the pins still in the list.
			sharedPreferencesEditor.commit();
			
		}

	}
	
	/**
	 * Builds a new adapter over the live list on every call rather than notifying the old one, so
	 * the ListView redraws every row.
	 */
	private void setPinsSettingsAdapter(){
		 
	
		PinsSettingsAdapter adapter = new PinsSettingsAdapter(_context, R.layout.pwm_pins_settings_pin_item, _pinsSettingsPinItems);
		_lvPinsSettingsPinsList.setAdapter(adapter);
	}
	 
	/**
	 * Every value comes from app resources. The integer PWM defaults are widened to float when
	 * they are assigned.
	 */
	private void getRequiredResources(){
		Resources res = _context.getResources();    		  
		_dfltValueSettings = res.getString(R.string.dflt_value_setting);    
		_dfltPinNumber = res.getInteger(R.integer.dflt_pin_number);
		_dfltMaxPwm = res.getInteger(R.integer.dflt_max_pwm);
		_dfltMinPwm = res.getInteger(R.integer.dflt_min_pwm);
		_dfltNeutralPwm = res.getInteger(R.integer.dflt_neutral_pwm);
		_dfltControlTypeNa = res.getInteger(R.integer.dflt_control_type_na);
		_dfltPinDirectionPositive = res.getInteger(R.integer.dflt_pin_dir_positive);
		_dfltPinDirectionNegative = res.getInteger(R.integer.dflt_pin_dir_negative);
		_dfltPinOutputMethodPwm = res.getString(R.string.dflt_pin_output_method_pwm);
		_dfltPinFreq = res.getInteger(R.integer.dflt_pwm_freq);
		_applicationFolder = res.getString(R.string.applicaiton_folder);
		_importSettingsBkp = res.getString(R.string.import_settings_bkp);
		_importSettings4W = res.getString(R.string.import_settings_4w);
		_importSettingsFull = res.getString(R.string.import_settings_full);
	}
	
	/**
	 * Looks up each view and fills the two control-type maps. The three values given to the
	 * buttons of one group must differ, because setPinsSettingsSelectedPinItem picks a button by
	 * matching its value.
	 */
	private void getRequiredViews(){
		
		_lvPinsSettingsPinsList = (ListView) _vPWMPinsSettings.findViewById(R.id.lvPinsSettingsPinsList);
		_lvPinsSettingsPinsList.setOnItemClickListener(lvOnItemClickListener);
		
		RadioButton rbSelected;
		RadioGroup rgSelected ;
		HashMap<RadioButton, Integer> rgRadioButtons;
		
		_controlTypeRadioGroups = new HashMap<String, RadioGroup>();
		_controlTypeRadioGroupValues =  new HashMap<RadioGroup, HashMap<RadioButton,Integer>>();
		

		_rgPinsSettingsThrottlePinDir = (RadioGroup) _vPWMPinsSettings.findViewById(R.id.rgPinsSettingsThrottlePinDir);
		_rbPinsSettingsThrottleNa = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsThrottleNa);
		_rbPinsSettingsThrottlePinDirNeg = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsThrottlePinDirNeg);
		_rbPinsSettingsThrottlePinDirPos = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsThrottlePinDirPos);
		
		// The throttle group's N/A, negative and positive buttons are mapped to their values and
		// the group is filed under "T". The same pattern repeats below for A, E, R and S.
		rgSelected = _rgPinsSettingsThrottlePinDir;
		rgRadioButtons = new HashMap<RadioButton, Integer>();
		
		rbSelected = _rbPinsSettingsThrottleNa;		
		rgRadioButtons.put(rbSelected, _dfltControlTypeNa);  

		rbSelected = _rbPinsSettingsThrottlePinDirNeg;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionNegative);  

		rbSelected = _rbPinsSettingsThrottlePinDirPos;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionPositive);  
		
		_controlTypeRadioGroups.put("T", rgSelected);
		
		_controlTypeRadioGroupValues.put(rgSelected, rgRadioButtons);
		
		
		
		
		
		_rgPinsSettingsAileronPinDir = (RadioGroup) _vPWMPinsSettings.findViewById(R.id.rgPinsSettingsAileronPinDir);
		_rbPinsSettingsAileronNa = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsAileronNa);
		_rbPinsSettingsAileronPinDirNeg = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsAileronPinDirNeg);
		_rbPinsSettingsAileronPinDirPos = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsAileronPinDirPos);
		
		rgSelected = _rgPinsSettingsAileronPinDir;
		rgRadioButtons = new HashMap<RadioButton, Integer>();
		
		rbSelected = _rbPinsSettingsAileronNa;		
		rgRadioButtons.put(rbSelected, _dfltControlTypeNa);  

		rbSelected = _rbPinsSettingsAileronPinDirNeg;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionNegative);  

		rbSelected = _rbPinsSettingsAileronPinDirPos;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionPositive);  
		
		_controlTypeRadioGroups.put("A", rgSelected);
		
		_controlTypeRadioGroupValues.put(rgSelected, rgRadioButtons);
		
		
		_rgPinsSettingsElevatorPinDir = (RadioGroup) _vPWMPinsSettings.findViewById(R.id.rgPinsSettingsElevatorPinDir);
		_rbPinsSettingsElevatorNa = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsElevatorNa);
		_rbPinsSettingsElevatorPinDirNeg = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsElevatorPinDirNeg);
		_rbPinsSettingsElevatorPinDirPos = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsElevatorPinDirPos);
		
		rgSelected = _rgPinsSettingsElevatorPinDir;
		rgRadioButtons = new HashMap<RadioButton, Integer>();
		
		rbSelected = _rbPinsSettingsElevatorNa;		
		rgRadioButtons.put(rbSelected, _dfltControlTypeNa);  

		rbSelected = _rbPinsSettingsElevatorPinDirNeg;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionNegative);  

		rbSelected = _rbPinsSettingsElevatorPinDirPos;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionPositive);  
		
		_controlTypeRadioGroups.put("E", rgSelected);
		
		_controlTypeRadioGroupValues.put(rgSelected, rgRadioButtons);
		
			
		_rgPinsSettingsRudderPinDir = (RadioGroup) _vPWMPinsSettings.findViewById(R.id.rgPinsSettingsRudderPinDir);
		_rbPinsSettingsRudderNa = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsRudderNa);
		_rbPinsSettingsRudderPinDirNeg = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsRudderPinDirNeg);
		_rbPinsSettingsRudderPinDirPos = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsRudderPinDirPos);
		
		rgSelected = _rgPinsSettingsRudderPinDir;
		rgRadioButtons = new HashMap<RadioButton, Integer>();
		
		rbSelected = _rbPinsSettingsRudderNa;		
		rgRadioButtons.put(rbSelected, _dfltControlTypeNa);  

		rbSelected = _rbPinsSettingsRudderPinDirNeg;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionNegative);  

		rbSelected = _rbPinsSettingsRudderPinDirPos;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionPositive);  
		
		_controlTypeRadioGroups.put("R", rgSelected);
		
		_controlTypeRadioGroupValues.put(rgSelected, rgRadioButtons);
		
		_rgPinsSettingsSwitchPinDir = (RadioGroup) _vPWMPinsSettings.findViewById(R.id.rgPinsSettingsSwitchPinDir);
		_rbPinsSettingsSwitchNa = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsSwitchNa);
		_rbPinsSettingsSwitchPinDirNeg = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsSwitchPinDirNeg);
		_rbPinsSettingsSwitchPinDirPos = (RadioButton) _vPWMPinsSettings.findViewById(R.id.rbPinsSettingsSwitchPinDirPos);	
				
		rgSelected = _rgPinsSettingsSwitchPinDir;
		rgRadioButtons = new HashMap<RadioButton, Integer>();
				
		rbSelected = _rbPinsSettingsSwitchNa;		
		rgRadioButtons.put(rbSelected, _dfltControlTypeNa);  

		rbSelected = _rbPinsSettingsSwitchPinDirNeg;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionNegative);  

		rbSelected = _rbPinsSettingsSwitchPinDirPos;		
		rgRadioButtons.put(rbSelected, _dfltPinDirectionPositive);  
		
		_controlTypeRadioGroups.put("S", rgSelected);
		
		_controlTypeRadioGroupValues.put(rgSelected, rgRadioButtons);
		
		// Editor fields that addPinsSettingsPinItem parses and setPinsSettingsSelectedPinItem
		// fills.
		_fldPinsSettingsPinNumber= (EditText)_vPWMPinsSettings.findViewById(R.id.fldPinsSettingsPinNumber);
		_fldPinsSettingsMaxPwm= (EditText)_vPWMPinsSettings.findViewById(R.id.fldPinsSettingsMaxPwm);
		_fldPinsSettingsMinPwm= (EditText)_vPWMPinsSettings.findViewById(R.id.fldPinsSettingsMinPwm);
		_fldPinsSettingsNeutralPwm= (EditText)_vPWMPinsSettings.findViewById(R.id.fldPinsSettingsNeutralPwm);
		_fldPinsSettingsPinFreq= (EditText)_vPWMPinsSettings.findViewById(R.id.fldPinsSettingsPinFreq);			
		
		_btnPinsSettingsPinAdd = (Button)_vPWMPinsSettings.findViewById(R.id.btnPinsSettingsPinAdd);
		_btnPinsSettingsPinRemove = (Button)_vPWMPinsSettings.findViewById(R.id.btnPinsSettingsPinRemove);
		_btnPinsSettingsImp = (Button)_vPWMPinsSettings.findViewById(R.id.btnPinsSettingsImp);
		_btnPinsSettingsExp = (Button)_vPWMPinsSettings.findViewById(R.id.btnPinsSettingsExp);
		_btn4wSettingsImp = (Button)_vPWMPinsSettings.findViewById(R.id.btn4wSettingsImp);
		_btnFullSettingsImp = (Button)_vPWMPinsSettings.findViewById(R.id.btnFullSettingsImp);
		
		// All six buttons share one listener, which dispatches on the view id in
		// onBtnClickHandler.
		_btnPinsSettingsPinAdd.setOnClickListener(btnOnClickListener);
		_btnPinsSettingsPinRemove.setOnClickListener(btnOnClickListener);
		_btnPinsSettingsImp.setOnClickListener(btnOnClickListener);
		_btnPinsSettingsExp.setOnClickListener(btnOnClickListener);
		_btn4wSettingsImp.setOnClickListener(btnOnClickListener);
		_btnFullSettingsImp.setOnClickListener(btnOnClickListener);
		         
		
	}
	
	/**
	 * Builds a new item from the radio groups and the editor fields, always using the default PWM
	 * output method. If the list already holds a pin with the same number, the new item replaces
	 * it in place; otherwise it is appended. With pins 3 and 5 listed, adding pin 5 overwrites
	 * position 1 and adding pin 8 makes a third row. Pin number and frequency must parse as
	 * integers and the three PWM values as floats.
	 */
	private void addPinsSettingsPinItem(){
		
		PWMPinItem pinItem = new PWMPinItem();
		
		// Control types are read before any field is parsed, so every group needs a checked button
		// even when a field later fails to parse.
		HashMap<String, Integer> thisPinControlTypes = getControlTypes();
		
		
		int pinNumber = Integer.valueOf(_fldPinsSettingsPinNumber.getText().toString());		
		float maxPwm  = Float.valueOf(_fldPinsSettingsMaxPwm.getText().toString());
		float minPwm  = Float.valueOf(_fldPinsSettingsMinPwm.getText().toString());				
		float neutralPwm  = Float.valueOf(_fldPinsSettingsNeutralPwm.getText().toString());
		int pinFrequency = Integer.valueOf(_fldPinsSettingsPinFreq.getText().toString());
				
		pinItem.setControlTypes(thisPinControlTypes);
		pinItem.setPinNumber(pinNumber);
		pinItem.setPinMaxPwm(maxPwm);
		pinItem.setPinMinPwm(minPwm);
		pinItem.setPinNeutralPwm(neutralPwm);
		pinItem.setPinOutputMethod(_dfltPinOutputMethodPwm);
		pinItem.setPinFrequency(pinFrequency);
		
		int indexOfPinItem = getPinItemIndexOf(pinItem);
		
		if(indexOfPinItem >= 0){
			_pinsSettingsPinItems.set(indexOfPinItem, pinItem);
		} else if(indexOfPinItem < 0) {
			_pinsSettingsPinItems.add(pinItem);	
		}

		setPinsSettingsAdapter();
	}
	
	
	/**
	 * Returns, for each letter in _controlTypeRadioGroups, the value mapped to the checked button
	 * of its group. For example, with the throttle group's negative button checked, "T" maps to
	 * _dfltPinDirectionNegative. Every group needs a checked button, because the looked-up value
	 * is unboxed into an int.
	 */
	private HashMap<String, Integer> getControlTypes(){
		
		HashMap<String, Integer> thisPinControlTypes = new HashMap<String, Integer>();
		
		RadioButton rbSelected;
		RadioGroup rgSelected;
		HashMap<RadioButton, Integer> rgRadioButtons;
		
		int rbSelectedValue;
		
		
		for(String pinControlTypeKey : _controlTypeRadioGroups.keySet()){
		
			rgSelected = _controlTypeRadioGroups.get(pinControlTypeKey);
			rgRadioButtons = _controlTypeRadioGroupValues.get(rgSelected);
			int checkedRadioButtonId = rgSelected.getCheckedRadioButtonId();	
			// The checked id is turned back into the button object because the value map is keyed
			// by button, not by id.
			rbSelected = (RadioButton)_vPWMPinsSettings.findViewById(checkedRadioButtonId);
			rbSelectedValue = rgRadioButtons.get(rbSelected);
			thisPinControlTypes.put(pinControlTypeKey, rbSelectedValue);
			
		}
		

		return thisPinControlTypes;
		
	}

 	
	/**
	 * Returns the position of the first listed item with the same pin number, or -1. Items are
	 * matched on pin number alone; their other values are ignored.
	 */
	private Integer getPinItemIndexOf(PWMPinItem pwmPinsSettingsPinItem ){
		
		Integer	pinItemIndexOf = -1;	
		
		int selectedPinNumber = pwmPinsSettingsPinItem.getPinNumber();
		
		for(PWMPinItem pinItem : _pinsSettingsPinItems){
		
			int pinNumber = pinItem.getPinNumber();
			
			
			if(pinNumber ==  selectedPinNumber){
				pinItemIndexOf = _pinsSettingsPinItems.indexOf(pinItem);
				break;
			}		
			
		}

		return pinItemIndexOf;
		
		
	}

	/**
	 * Removes the row clicked last. If no row was clicked, or the clicked item is no longer in the
	 * list, indexOf gives -1 and the list is unchanged; the adapter is rebuilt in both cases. A
	 * removed pin that came from the last load has its file cleared on the next save, through the
	 * snapshot.
	 */
	private void removePinsSettingsPinItem(){
		
		int indexOfPinItemToRemove = _pinsSettingsPinItems.indexOf(_selectedPwmPinItem);
		
		if(indexOfPinItemToRemove >= 0){
			_pinsSettingsPinItems.remove(indexOfPinItemToRemove);
		}
		
		setPinsSettingsAdapter();
	}
	
	 

	/**
	 * Rebuilds the list from storage: each entry of the index file names a per-pin file, and each
	 * such file supplies one item, with the resource defaults filling any missing key. Items
	 * follow the key order of the map that getAll returns, not pin-number order.
	 */
	private List<PWMPinItem> getPwmPinsSettingsPinItems() {
		
		List<PWMPinItem> pwmPinsSettingsPinItems = new ArrayList<PWMPinItem>();
		 
		SharedPreferences sharedPreferences = 
			_context.getSharedPreferences(_sharedPreferencesFile, Context.MODE_PRIVATE);
			
		Map<String, ?> sharedPreferencesVals = sharedPreferences.getAll(); 
		
		String sharedPreferencesFile ;
		int sharedPreferencesPinNumber ;
		
		for(String key : sharedPreferencesVals.keySet()) {
			    
			PWMPinItem pinItem = new PWMPinItem(); 
			
			// Index values are per-pin file names; for example, with base name "Pins", key "7"
			// holds "Pins7".
			sharedPreferencesFile = sharedPreferences.getString(key, _dfltValueSettings) ;   
			
			SharedPreferences pwmPinSettingsSharedPreferences =  _context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
			
			HashMap<String, Integer> controlTypes = 
				ObviRoComponentsUtils.getSharedPreferencesControlTypes(pwmPinSettingsSharedPreferences);
			
			sharedPreferencesPinNumber = 
				pwmPinSettingsSharedPreferences.getInt(KEY_SHARED_PREFERENCES_PIN_NUMBER, _dfltPinNumber);
			
			float maxPwm = 
				pwmPinSettingsSharedPreferences.getFloat(KEY_SHARED_PREFERENCES_MAX_PWM, _dfltMaxPwm);
			
			float minPwm = 
				pwmPinSettingsSharedPreferences.getFloat(KEY_SHARED_PREFERENCES_MIN_PWM, _dfltMinPwm);
			
			float neutralPwm = 
				pwmPinSettingsSharedPreferences.getFloat(KEY_SHARED_PREFERENCES_NEUTRAL_PWM, _dfltNeutralPwm);
			
			// saveSharedPreferences writes no direction key, so a pin saved by this class reads
			// back the positive default here. A direction survives only when the loaded or
			// imported file contains one.
			int pinDirection = 
				pwmPinSettingsSharedPreferences.getInt(KEY_SHARED_PREFERENCES_PIN_DIRECTION, _dfltPinDirectionPositive);
			
			String pinOutputMethod = 
				pwmPinSettingsSharedPreferences.getString(KEY_SHARED_PREFERENCES_PIN_OUTPUT_METHOD, _dfltPinOutputMethodPwm);
			
			int pinFrequency = 
				pwmPinSettingsSharedPreferences.getInt(KEY_SHARED_PREFERENCES_PIN_FREQUENCY, _dfltPinFreq);
						
			pinItem.setControlTypes(controlTypes);
			pinItem.setPinNumber(sharedPreferencesPinNumber);
			pinItem.setPinMaxPwm(maxPwm);
			pinItem.setPinMinPwm(minPwm);
			pinItem.setPinNeutralPwm(neutralPwm);
			pinItem.setPinDirection(pinDirection);
			pinItem.setPinOutputMethod(pinOutputMethod);
			pinItem.setPinFrequency(pinFrequency);
			
			pwmPinsSettingsPinItems.add(pinItem);
			   
		}
		return pwmPinsSettingsPinItems;
	}

	/**
	 * Copies a pin into the UI and remembers it for Remove. Only groups whose letter appears in
	 * the item's control types are updated, and the other groups keep their current checks. Each
	 * key must be one of T, A, E, R or S, or no group or button map is found for it. The output
	 * method appears in no editor, and Add always sets it back to the default.
	 */
	private void setPinsSettingsSelectedPinItem(PWMPinItem pwmPinsSettingsPinItem ){
		
	
		_selectedPwmPinItem = pwmPinsSettingsPinItem;
		
		HashMap<String, Integer> selectedPinControlTypes = pwmPinsSettingsPinItem.getControlTypes();
		
		int selectedPinNumber = pwmPinsSettingsPinItem.getPinNumber();
		float selectedPinMaxPwm = pwmPinsSettingsPinItem.getPinMaxPwm();
		float selectedPinMinPwm = pwmPinsSettingsPinItem.getPinMinPwm();
		float selectedPinNeutralPwm = pwmPinsSettingsPinItem.getPinNeutralPwm();
			
		Integer selectedPinControlTypeRadioGroupValue;
		Integer radioButtonValue;
		
		RadioGroup rgSelected;
		HashMap<RadioButton, Integer> rgRadioButtons;
		
		for(String selectedPinControlTypeRadioGroupKey : selectedPinControlTypes.keySet()){
		
			rgSelected = _controlTypeRadioGroups.get(selectedPinControlTypeRadioGroupKey);
			rgRadioButtons = _controlTypeRadioGroupValues.get(rgSelected);
			selectedPinControlTypeRadioGroupValue = selectedPinControlTypes.get(selectedPinControlTypeRadioGroupKey);
			
			for(RadioButton rbkey : rgRadioButtons.keySet()){
				radioButtonValue = rgRadioButtons.get(rbkey);
				// Checks the button whose mapped value matches the stored one and unchecks the
				// others in that group. For example, a stored "A" value equal to
				// _dfltControlTypeNa checks the aileron N/A button.
				if(selectedPinControlTypeRadioGroupValue == radioButtonValue){
					rbkey.setChecked(true);
				}else {
					rbkey.setChecked(false);
				}
			}
			
		}
			
		_fldPinsSettingsPinNumber.setText(Integer.toString(selectedPinNumber));
		// Float.toString shows 1500 as "1500.0", which Float.valueOf parses back when Add is
		// pressed.
		_fldPinsSettingsMaxPwm.setText(Float.toString(selectedPinMaxPwm));
		_fldPinsSettingsMinPwm.setText(Float.toString(selectedPinMinPwm));
		_fldPinsSettingsNeutralPwm.setText(Float.toString(selectedPinNeutralPwm));
		
		int selectedPinFreq = pwmPinsSettingsPinItem.getPinFrequency();
		_fldPinsSettingsPinFreq.setText(Integer.toString(selectedPinFreq));
						
	}

	 /**
	  * Writes each control type as an int under its one-letter key, in the same pin file as the
	  * other values.
	  */
	 private void putControlTypesSettingsEditor(SharedPreferences.Editor sharedPreferencesEditorInsert, 
			 HashMap<String, Integer> controlTypes ){
			
			for(String controlTypeAlias : controlTypes.keySet()){
				
				sharedPreferencesEditorInsert.putInt(controlTypeAlias, controlTypes.get(controlTypeAlias));
			}
			
		}

	/**
	 * First clears the files of the snapshot pins, then empties the index and rebuilds it from the
	 * list. Each pin's index key is its number and the value is the base name plus that number,
	 * and the pin's own file receives its values. With base "Pins" and pins 3 and 7, the index
	 * holds "3" to "Pins3" and "7" to "Pins7". Two items with the same pin number would share one
	 * file and one index key, and the later one would win.
	 */
	private void saveSharedPreferences(){
		
		clearSharedPreferences()	;
		
		String sharedPreferencesFile = "";
		String sharedPreferencesFileKey = ""; 
		SharedPreferences sharedPreferences = 
			_context.getSharedPreferences(_sharedPreferencesFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		
		sharedPreferencesEditor.clear();
		 
		for(PWMPinItem pinItem : _pinsSettingsPinItems){
			
			HashMap<String, Integer> thisPinControlTypes = pinItem.getControlTypes();
			int thisPinPinNumber = pinItem.getPinNumber();
			float thisPinPinMaxPwm = pinItem.getPinMaxPwm();
			float thisPinPinMinPwm = pinItem.getPinMinPwm();
			float thisPinNeutralPwm = pinItem.getPinNeutralPwm();
			String thisPinOutputMethod = pinItem.getPinOutputMethod();
			int thisPinPinFrequency = pinItem.getPinFrequency(); 
					   
			sharedPreferencesFileKey = Integer.toString(thisPinPinNumber);			
			sharedPreferencesFile =  _sharedPreferencesFile + Integer.toString(thisPinPinNumber) ;  			
			sharedPreferencesEditor.putString(sharedPreferencesFileKey, sharedPreferencesFile);
			
			// store pin settings in their own preferences file, named after the main file plus the pin number
			SharedPreferences pinSharedPreferences = 
					_context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
			SharedPreferences.Editor pinSharedPreferencesEditor = pinSharedPreferences.edit();			              			
			putControlTypesSettingsEditor(pinSharedPreferencesEditor, thisPinControlTypes );   			
			pinSharedPreferencesEditor.putInt(KEY_SHARED_PREFERENCES_PIN_NUMBER, thisPinPinNumber);   			
			pinSharedPreferencesEditor.putFloat(KEY_SHARED_PREFERENCES_MAX_PWM, thisPinPinMaxPwm);   			
			pinSharedPreferencesEditor.putFloat(KEY_SHARED_PREFERENCES_MIN_PWM, thisPinPinMinPwm);   			
			pinSharedPreferencesEditor.putFloat(KEY_SHARED_PREFERENCES_NEUTRAL_PWM, thisPinNeutralPwm);
			pinSharedPreferencesEditor.putString(KEY_SHARED_PREFERENCES_PIN_OUTPUT_METHOD, thisPinOutputMethod);
			pinSharedPreferencesEditor.putInt(KEY_SHARED_PREFERENCES_PIN_FREQUENCY, thisPinPinFrequency);
						
			pinSharedPreferencesEditor.commit();
						
			//end store pin settings in their own preferences files 

			
		}
	
		// The index commit comes last, after every pin file it names has been committed.
		sharedPreferencesEditor.commit();	
		
	}
	
	/**
	 * Saves the current list, then reports whether the folder returned by getDownloadsStorageDir
	 * lists more than one entry. An index file plus one pin file gives two entries and true, and a
	 * single file gives false. File.list returns null when the path is not a readable directory,
	 * which also gives false.
	 */
	private boolean getSharedPreferencesExportStatus(){
		saveSharedPreferences();
		boolean settingsExported = false;
		File sharedPreferencesDir = ObviRoComponentsUtils.getDownloadsStorageDir(_applicationFolder);
		String[] sharedPreferencesDirList = sharedPreferencesDir.list();
		
		if(sharedPreferencesDirList != null && sharedPreferencesDirList.length > 1){
			settingsExported = true;		
		} else {			
			settingsExported = false;	
		}
		
		return settingsExported;
		
	}

	/**
	 * Saves first so that storage matches the list. It then hands each pin file named in the
	 * index, and finally the index itself, to saveSharedPreferencesToFile with an output file of
	 * the same name in the application folder. Last, it refreshes the import-backup button.
	 */
	private void exportSharedPreferences(){
		 
		saveSharedPreferences();
		SharedPreferences indexSharedPreferences = 
			_context.getSharedPreferences(_sharedPreferencesFile, Context.MODE_PRIVATE);
		
		Map<String, ?> indexSharedPreferencesVals = indexSharedPreferences.getAll(); 
				
		String sharedPreferencesFile = "";
		
		
		for(String key : indexSharedPreferencesVals.keySet()) {
			
			sharedPreferencesFile = indexSharedPreferences.getString(key, _dfltValueSettings);

			
			SharedPreferences pinSharedPreferences =  _context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
			
			File outputFile = ObviRoComponentsUtils.getOutputDownloadsFile(_applicationFolder, sharedPreferencesFile);
			ObviRoComponentsUtils.saveSharedPreferencesToFile(pinSharedPreferences, outputFile);


		}

		// The index is written under the base name, which is the name the backup branch of
		// importSharedPreferences looks for.
		File outputFile = ObviRoComponentsUtils.getOutputDownloadsFile(_applicationFolder, _sharedPreferencesFile);
		ObviRoComponentsUtils.saveSharedPreferencesToFile(indexSharedPreferences, outputFile);


		setComponentsStatus();


	}

	
	/**
	 * Loads the index first and then each pin file it names. The source is the downloads folder
	 * when the argument equals _importSettingsBkp, and otherwise the assets path given by the
	 * argument. Reading the index only after it is loaded is what decides which pin files are
	 * loaded. It ends with setSharedPreferences, so the list, the snapshot and the ListView all
	 * show the imported data.
	 */
	private void importSharedPreferences(String importSettingsFile){
		 
		String filePath;
		SharedPreferences indexSharedPreferences = 
			_context.getSharedPreferences(_sharedPreferencesFile, Context.MODE_PRIVATE);
		
		if(importSettingsFile.equals(_importSettingsBkp)){			
			filePath = _applicationFolder;
			File inputFile = ObviRoComponentsUtils.getOutputDownloadsFile(filePath, _sharedPreferencesFile);
			ObviRoComponentsUtils.loadSharedPreferencesFromFile(indexSharedPreferences, inputFile);
		} else {
			// For asset imports filePath keeps this value through the loop below, so every pin
			// file comes from the same asset path.
			filePath = importSettingsFile;
			ObviRoComponentsUtils.loadSharedPreferencesFromAssets(_context,indexSharedPreferences, filePath, _sharedPreferencesFile);
		}
		
		Map<String, ?> indexSharedPreferencesVals = indexSharedPreferences.getAll(); 
				
		String sharedPreferencesFile = "";
		
		
		
		for(String key : indexSharedPreferencesVals.keySet()) {
			
			sharedPreferencesFile = indexSharedPreferences.getString(key, _dfltValueSettings);
			
			SharedPreferences pinSharedPreferences =  _context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
			
			if(importSettingsFile.equals(_importSettingsBkp)){
				filePath = _applicationFolder;
				File inputFile = ObviRoComponentsUtils.getOutputDownloadsFile(filePath, sharedPreferencesFile);
				ObviRoComponentsUtils.loadSharedPreferencesFromFile(pinSharedPreferences, inputFile);
			} else{
				ObviRoComponentsUtils.loadSharedPreferencesFromAssets(_context, pinSharedPreferences, filePath, sharedPreferencesFile);
			}


		}
		
		setSharedPreferences();

		
	}

	
	 /**
	  * Row adapter that fills one row layout for each pin. Only the three-argument constructor
	  * sets the fields that getView reads.
	  */
	 public static class PinsSettingsAdapter extends ArrayAdapter<PWMPinItem> {

		  private Context _context; 
		  private int _layoutResourceId;   
		  private List<PWMPinItem> _pWMPinsSettingsPinItems = null;

		  public PinsSettingsAdapter(Context context, int layoutResourceId){
		   super(context, layoutResourceId);
		  }

		  public PinsSettingsAdapter(Context context, int layoutResourceId, List<PWMPinItem> pWMPinsSettingsPinItems){
		   super(context, layoutResourceId, pWMPinsSettingsPinItems);
		   _context = context;
		   _layoutResourceId  = layoutResourceId;
		   _pWMPinsSettingsPinItems = pWMPinsSettingsPinItems;
		   
		  }

		  
		  /**
		   * Reuses convertView when the ListView passes one and inflates a row only when it is
		   * null. It then fills each TextView found in the row, and the null checks skip any view
		   * the row layout lacks. Values are read from the shared list by position, so the list
		   * must not change without a new adapter.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		   View row = convertView;
		   if(row == null){
		    // inflate the layout 
		    LayoutInflater inflater = ((Activity) _context).getLayoutInflater();  
		    row = inflater.inflate(_layoutResourceId, parent, false);  
	      }
		    
		   fldPinsSettingsPinItemControlTypes = (TextView)row.findViewById(R.id.fldPinsSettingsPinItemControlTypes);	
		   fldPinsSettingsPinItemPinNumber = (TextView)row.findViewById(R.id.fldPinsSettingsPinItemPinNumber);	
		   fldPinsSettingsPinItemMaxPwm = (TextView)row.findViewById(R.id.fldPinsSettingsPinItemMaxPwm);
		   fldPinsSettingsPinItemMinPwm = (TextView)row.findViewById(R.id.fldPinsSettingsPinItemMinPwm);
		   fldPinsSettingsPinItemNeutralPwm = (TextView)row.findViewById(R.id.fldPinsSettingsPinItemNeutralPwm);
		   fldPinsSettingsPinItemPinOutputMethod = (TextView)row.findViewById(R.id.fldPinsSettingsPinItemPinOutputMethod);
		   fldPinsSettingsPinItemPinFreq = (TextView)row.findViewById(R.id.fldPinsSettingsPinItemPinFreq);
		   
		   PWMPinItem pWMPinsSettingsPinItem = _pWMPinsSettingsPinItems.get(position);
		    
		   if(pWMPinsSettingsPinItem != null){
			
			   if(fldPinsSettingsPinItemControlTypes != null){
				   String pinsSettingsPinItemControlTypesValue = pWMPinsSettingsPinItem.
				   		createSeparatedControlTypesString(pWMPinsSettingsPinItem.getControlTypes());
				   fldPinsSettingsPinItemControlTypes.setText(pinsSettingsPinItemControlTypesValue);
			   }
		     
			   if(fldPinsSettingsPinItemPinNumber != null){
				   String pinsSettingsPinItemPinNumberValue = Integer.toString(pWMPinsSettingsPinItem.getPinNumber());
				   fldPinsSettingsPinItemPinNumber.setText(pinsSettingsPinItemPinNumberValue);
			   }
		    
			   if(fldPinsSettingsPinItemMaxPwm != null){
				   String pinsSettingsPinItemMaxPwmValue = Float.toString(pWMPinsSettingsPinItem.getPinMaxPwm());
				   fldPinsSettingsPinItemMaxPwm.setText(pinsSettingsPinItemMaxPwmValue);
		      }
			
		      if(fldPinsSettingsPinItemMinPwm != null){		    
		    	  String pinsSettingsPinItemMinPwmValue = Float.toString(pWMPinsSettingsPinItem.getPinMinPwm());
				  fldPinsSettingsPinItemMinPwm.setText(pinsSettingsPinItemMinPwmValue);
			   }

			   if(fldPinsSettingsPinItemNeutralPwm != null){		   
				   String pinsSettingsPinItemNeutralPwmValue = Float.toString(pWMPinsSettingsPinItem.getPinNeutralPwm());
				   fldPinsSettingsPinItemNeutralPwm.setText(pinsSettingsPinItemNeutralPwmValue);
		      }

			   if(fldPinsSettingsPinItemPinOutputMethod != null){
				   String pinsSettingsPinItemPinOutputMethodValue = pWMPinsSettingsPinItem.getPinOutputMethod();
				   fldPinsSettingsPinItemPinOutputMethod.setText(pinsSettingsPinItemPinOutputMethodValue);
		      }
		      
			   if(fldPinsSettingsPinItemPinFreq != null){
				   String pinsSettingsPinPwmFreqValue = Integer.toString(pWMPinsSettingsPinItem.getPinFrequency());
				   fldPinsSettingsPinItemPinFreq.setText(pinsSettingsPinPwmFreqValue);
		      }
		     
		   }

		   return row;
		     
		  }
		  
		  
		  /**
		   * Hold the views of the row bound most recently. Each getView call sets them again
		   * before using them, so they carry nothing from one row to the next.
		   */
		  private TextView fldPinsSettingsPinItemControlTypes;  
		  private TextView fldPinsSettingsPinItemPinNumber;  
		  private TextView fldPinsSettingsPinItemMaxPwm;
		  private TextView fldPinsSettingsPinItemMinPwm;
		  private TextView fldPinsSettingsPinItemNeutralPwm;
		  private TextView fldPinsSettingsPinItemPinOutputMethod;
		  private TextView fldPinsSettingsPinItemPinFreq;
		  		  
		    
		 }
	
	
}
