/*
 * Converts between flat text messages of the form KEY=VALUE|KEY=VALUE and HashMaps of those pairs.
 * createTxtMessage joins each map entry as key=value with '|' through
 * ObviRoComponentsUtils.joinArrayList. getParsedTxtMessage splits on '|' and then on '=' to
 * rebuild a map. The constants are the short tokens used as keys and values in these messages.
 */
package org.obviro.sockets;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.obviro.utils.ObviRoComponentsUtils;

public class MsgParser {


    private static final String LOG_TAG = "MsgParser";

    public static final String KEY_MESSAGE_TYPE = "MT";
    public static final String KEY_CLIENT_ID = "CTID";
    public static final String KEY_CTN_TYPE = "CTN";
    public static final String KEY_CAMERA_ID = "CMID";
    public static final String KEY_CAMFRAME = "CF";
    public static final String KEY_SPYFRAME = "SF";
    public static final String KEY_PITCH = "PTC";
    public static final String KEY_ROLL = "RLL";
    public static final String KEY_AILERON_POSITION = "A";
    public static final String KEY_ELEVATOR_POSITION = "E";
    public static final String KEY_RUDDER_POSITION = "R";
    public static final String KEY_THROTTLE_POSITION = "T";
    public static final String KEY_SWITCH_POSITION= "S";
    public static final String KEY_ANALOG_ALTITUDE = "AA";
    public static final String KEY_ANALOG_HEADING = "AH";
    public static final String KEY_GPS_ALTITUDE = "GA";
    public static final String KEY_GPS_HEADING = "GH";
    public static final String KEY_GPS_LATITUDE = "GLAT";
    public static final String KEY_GPS_LONGITUDE = "GLON";
    public static final String KEY_GPS_SPEED = "GS";
    public static final String KEY_GPS_DISTANCE_TO_HOME = "DTH";
    public static final String KEY_GPS_BEARING_TO_HOME = "BTH";
    public static final String KEY_HOME_ANALOG_ALTITUDE = "HAA";
    public static final String KEY_LOCK = "LCK";
    public static final String KEY_FLASHLED = "FL";
    public static final String KEY_RECORD = "REC";
    public static final String KEY_PREVIEW_MODE = "PVM";
    public static final String TYPE_MESSAGE_CONNECTION = "C";
    public static final String TYPE_MESSAGE_COMMAND = "CM";
    public static final String TYPE_MESSAGE_DROID_CHECK = "D";
    public static final String TYPE_MESSAGE_RESPONSE = "RS";
    public static final String TYPE_CTN_GRANTED = "GRANTED";
    public static final String TYPE_CTN_ACCESS = "ACCESS";
    public static final String TYPE_CTN_DENIED = "DENIED";
    public static final String TYPE_CTN_CONNECTED = "CONNECTED";
    public static final String TYPE_CTN_KEEPALIVE = "KALIVE";

    /**
     * Parts come out in HashMap iteration order, not insertion order, so receivers must look
     * values up by key. Keys or values containing '|' or '=' are written unescaped and will not
     * parse back to the same pairs.
     */
    public static String createTxtMessage(HashMap<String,String> messageVo) {
        return createSeparatedMessageString(messageVo);
    }



    /**
     * Example: "MT=CM|CTID=5|PTC=1" yields {MT=CM, CTID=5, PTC=1}. A repeated key keeps its last
     * value, since later puts overwrite earlier ones, and every value stays a string.
     */
    public static HashMap<String, String> getParsedTxtMessage(String messageStr) {
    	return parseCmdMessage(messageStr);
    }
    
    private static  HashMap<String, String> parseCmdMessage(String msgToParse) {
    	Log.i(LOG_TAG, "parseCmdMessage: cmdMessage: " + msgToParse);     
    	
		// pattern: MT=CM|CTID=5|PTC=1
    	
		char msgDelimiter = '|';
		// '|' is the regex alternation operator, so it is escaped to be split on as a literal
		// character; the same escaping of '=' is harmless.
		String msgDelimiterPattern = "\\" + msgDelimiter;
		
		char keyValueDelimiter = '=';
		String keyValueDelimiterPattern = "\\" + keyValueDelimiter;

        // split drops trailing empty strings, so a trailing '|' is tolerated. An empty message or
        // a '||' in the middle still yields an empty part, which is skipped below.
        String [] cmdMessageParts = msgToParse.split(msgDelimiterPattern);

        HashMap<String, String> cmdMessageArrayParts = new HashMap<String, String>();     
        
        for (String cmdMessagePart : cmdMessageParts) {			
			// A part without '=' followed by a value is skipped; "CTID=" splits to one element.
			// From "K=a=b" only "a" is kept.
			String [] cmdMessageKeyValueParts = cmdMessagePart.split(keyValueDelimiterPattern);
			if (cmdMessageKeyValueParts.length < 2) {
				continue;
			}
			String messageKey = cmdMessageKeyValueParts[0];
			String messageValue = cmdMessageKeyValueParts[1];
			
			cmdMessageArrayParts.put(messageKey, messageValue);	
		}      
        return cmdMessageArrayParts;
    }

    private static String createSeparatedMessageString(HashMap<String,String> messageVo) {

        char msgDelimiter = '|';

        ArrayList<String> messageArrayKeyValues = getMessageKeyValues(messageVo);
        return ObviRoComponentsUtils.joinArrayList(messageArrayKeyValues, String.valueOf(msgDelimiter));
    }


    private static ArrayList<String> getMessageKeyValues(HashMap<String,String> messageVo) {
        ArrayList<String> txtArrayValues = new ArrayList<String>();

        Set<String> allkeys = messageVo.keySet();

        for(String key:allkeys){
            // A null value is appended as the text "null", so it parses back as the string "null"
            // rather than as null.
            txtArrayValues.add(key + '=' + messageVo.get(key));
        }
        return txtArrayValues;
    }
}
