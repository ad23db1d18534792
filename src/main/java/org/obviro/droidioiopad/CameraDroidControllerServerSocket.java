/*
 * Connects a server socket component to the activity's binary viewer and camera-drone controls.
 * addComponentsInterfaceListeners must run first: it stores the activity, viewer and controls in
 * fields that every other handler dereferences, then registers seven listeners through static
 * ComponentsInterfaceProducer setters. Each listener forwards to a method here. Incoming parsed
 * messages update the viewer's telemetry and the camera controls. Relay requests build an outgoing
 * key/value map, either keep-alive or control, and hand it to TcpTxtSender.
 * removeComponentsInterfaceListeners sets the same seven producer slots back to null.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import org.obviro.cameracontrol.libs.CameraDroidFpvControllerControls;
import org.obviro.components.ObviRoServerSocket;
import org.obviro.components.interfaces.ComponentsInterfaceListener;
import org.obviro.components.interfaces.ComponentsInterfaceProducer;
import org.obviro.dtos.SocketDto;
import org.obviro.sockets.MsgParser;
import org.obviro.sockets.MsgRelay;
import org.obviro.sockets.TcpTxtSender;
import org.obviro.utils.ObviRoComponentsUtils;

public class CameraDroidControllerServerSocket extends ObviRoServerSocket {

	private static final String LOG_TAG = "ServerSocket";
	/**
	 * Set only by addComponentsInterfaceListeners, so they are null until that call.
	 */
	private DroidIoIoBinaryViewer _droidIoIoBinaryViewer;
	private CameraDroidFpvControllerControls _cameraDroidControllerControls;
	
	/**
	 * Source of the release code, the viewer, the controls and the toast context used when
	 * building control messages.
	 */
	private CameraDroidControllerActivity _cameraDroidControllerActivity;

    /**
     * Release code compared with the activity's getApplicationRelease(); when it matches, control
     * messages never report recording as on.
     */
    public static final String APP_RELEASE_EVAL = "e";
    public static final String APP_RELEASE_TEST = "t";
	
	
	public CameraDroidControllerServerSocket(Context context, AttributeSet attrs) {
		super(context, attrs);

        Log.i(LOG_TAG, "CameraDroidControllerServerSocket: ***");
	}

	/**
	 * Passes the same parsed incoming map first to the viewer's telemetry and then to the camera
	 * controls.
	 */
	@Override
	protected void messageDroidCheck(SocketDto socketDto) {

		HashMap<String, String> parsedServerSocketMessage;

		parsedServerSocketMessage = socketDto.getIncomingParsedSocketMessage();

        _droidIoIoBinaryViewer.updateFpvTelemetry(parsedServerSocketMessage);
        _cameraDroidControllerControls.updateCameraControls(parsedServerSocketMessage);
	}
	
	@Override
	protected void setBinaryImage(String reconImageToString) {
		
		_droidIoIoBinaryViewer.setBinaryImage(reconImageToString);
	}

	@Override
	protected void unSetBinaryImage() {

		_droidIoIoBinaryViewer.unSetBinaryViewer();
	}
	
	/**
	 * Switches the viewer to its no-streaming message only when the incoming REC value equals the
	 * controls' record-on action. A null map, a missing REC key or any other value leaves the
	 * viewer unchanged.
	 */
	protected void setMsgUdpBinaryServerStreaming(SocketDto socketDto) {

        HashMap<String, String> parsedServerSocketMessage;
        String msgRec;
		String flightRecOnCameraRecAction;

        parsedServerSocketMessage = socketDto.getIncomingParsedSocketMessage();

		if(parsedServerSocketMessage != null && parsedServerSocketMessage.containsKey(MsgParser.KEY_RECORD)) {

            msgRec = parsedServerSocketMessage.get(MsgParser.KEY_RECORD);
			flightRecOnCameraRecAction = _cameraDroidControllerControls.getCdBtnControlActionRecOn();

            if(msgRec != null && msgRec.equals(flightRecOnCameraRecAction)){
                _droidIoIoBinaryViewer.setMsgUdpBinaryServerStreaming(DroidIoIoBinaryViewer.UDP_BIN_SERVER_MSG_NOSTREAMING);
            }
		}
	}

	/**
	 * Chooses the outgoing payload by relay mode, stores it on the DTO and sends it over TCP. The
	 * mode must be non-null because equals is called on it.
	 */
	@Override
	protected void msgRelay(SocketDto socketDto) {

		String relayMode;
	
		HashMap<String, String> parsedMessage;
		
		// Starts empty so that a mode matching neither branch still sends an empty map rather than
		// null.
		parsedMessage = new HashMap<String, String>();
		
		relayMode = socketDto.getMsgRelayMode();
		
		if(relayMode.equals(MsgRelay.RELAY_MODE_CTN)) {
			
			parsedMessage = getParsedKaliveMessage(socketDto);
            Log.i(LOG_TAG, "CameraDroidControllerServerSocket: RELAY_MODE_CTN: " + parsedMessage);
		} else if(relayMode.equals(MsgRelay.RELAY_MODE_CTRL)) {
			
			parsedMessage = getParsedCtrlMessage();
            Log.i(LOG_TAG, "CameraDroidControllerServerSocket: RELAY_MODE_CTRL: " + parsedMessage);
		}
		
		// The outgoing map must be on the DTO before TcpTxtSender is built from it.
		socketDto.setOutgoingParsedSocketMessage(parsedMessage);
		
		new TcpTxtSender(socketDto).executeTcpTxtSender();
	}

	/**
	 * Builds the control message: MT, CMID, PVM, REC, CF, FL and the five stick positions S, R, E,
	 * T and A, all read from the controls and the viewer at call time.
	 */
	private HashMap<String, String> getParsedCtrlMessage() {
		
		HashMap<String, String> parsedMessage;
		
		String msgCtnCameraId;
		
		String msgRec;
		String msgFl;
		String msgCf;
		
		String ctrlCdBtnControlActionRecOn;
		String appRelease;

		String txtCameraDroidRecNa;
		
		String msgS;
		String msgR;
		String msgE;
		String msgT;
		String msgA;
		
		parsedMessage = new HashMap<String, String>();
		
		msgCtnCameraId = Integer.toString(_droidIoIoBinaryViewer.getCameraId());
		
		parsedMessage.put("MT", "CM");
		parsedMessage.put("CMID", msgCtnCameraId);
		// Default mode; it is replaced by CAMMCODER below only when the final REC value is the
		// record-on action.
		parsedMessage.put("PVM", "STREAMING");
		
		msgRec = _cameraDroidControllerControls.getControllerRecStatus();
		ctrlCdBtnControlActionRecOn = _cameraDroidControllerControls.getCdBtnControlActionRecOn();

        appRelease = _cameraDroidControllerActivity.getApplicationRelease();

		txtCameraDroidRecNa = _cameraDroidControllerActivity.getTxtCameraDroidRecNa();
		
		// In the eval release, a record-on status is forced to record-off both in the message and
		// in the stored controller status, and a long toast is shown. For example, with release
		// "e" and status equal to record-on, REC is sent as record-off and PVM stays STREAMING.
		if(appRelease.equals(CameraDroidControllerServerSocket.APP_RELEASE_EVAL)){
			if (msgRec.equals(ctrlCdBtnControlActionRecOn)) {
				
				msgRec = _cameraDroidControllerControls.getCdBtnControlActionRecOff();
				_cameraDroidControllerControls.setControllerRecStatus(_cameraDroidControllerControls.getCdBtnControlActionRecOff());
				
				Toast.makeText(_cameraDroidControllerActivity, txtCameraDroidRecNa, Toast.LENGTH_LONG).show();
			}
		}
		
		msgCf = _cameraDroidControllerControls.getControllerSpyFrameStatus();
		msgFl = _cameraDroidControllerControls.getControllerFlashLedStatus();
		
		// Uses msgRec after the eval override, so a forced record-off never selects CAMMCODER.
		if(msgRec.equals(_cameraDroidControllerControls.getCdBtnControlActionRecOn())) {
			
			parsedMessage.put("PVM", "CAMMCODER");
		}
		
		parsedMessage.put("REC", msgRec);
		parsedMessage.put("CF", msgCf);
		parsedMessage.put("FL", msgFl);
		
		msgS = _droidIoIoBinaryViewer.getSwitchRelPos();
		msgR = _droidIoIoBinaryViewer.getRudderRelativePosition();
		msgE = _droidIoIoBinaryViewer.getElevatorRelativePosition();
		msgT = _droidIoIoBinaryViewer.getThrottleRelativePosition();
		msgA = _droidIoIoBinaryViewer.getAileronRelativePosition();
		
		parsedMessage.put("S", msgS);
		parsedMessage.put("R", msgR);
		parsedMessage.put("E", msgE);
		parsedMessage.put("T", msgT);
		parsedMessage.put("A", msgA);
		
		return parsedMessage;
	}

	/**
	 * Delegates the keep-alive payload to the shared utility, which reads it from the DTO.
	 */
	private HashMap<String, String> getParsedKaliveMessage(SocketDto socketDto) {
		
		return ObviRoComponentsUtils.getParsedKaliveMessage(socketDto);
	}

	/**
	 * Clears the same seven producer slots that addComponentsInterfaceListeners fills, so no
	 * callback reaches this instance afterwards.
	 */
	@Override
	public void removeComponentsInterfaceListeners() {
		
		ComponentsInterfaceProducer.setOnSetConnectedClientListener(null);
		ComponentsInterfaceProducer.setOnSetClientDisconnectedListener(null);
		
		ComponentsInterfaceProducer.setOnSetBinaryImageListener(null);
		ComponentsInterfaceProducer.setOnUnSetBinaryImageListener(null);

		ComponentsInterfaceProducer.setOnMsgRelayInterfaceListener(null);
		ComponentsInterfaceProducer.setOnMessageDroidCheckInterfaceListener(null);

		ComponentsInterfaceProducer.setOnUdpBinServerStatusListener(null);
	}

	/**
	 * Stores the activity and pulls the viewer and controls from it before any listener is created
	 * or registered. The listeners use those fields and call this instance's overridden methods.
	 */
	public void addComponentsInterfaceListeners(CameraDroidControllerActivity cameraDroidControllerActivity) {
		
		ComponentsInterfaceListener onSetConnectedClientListener;
		ComponentsInterfaceListener onSetClientDisconnectedListener;
		
		ComponentsInterfaceListener onSetBinaryImageListener;
		ComponentsInterfaceListener onUnSetBinaryImageListener;

		ComponentsInterfaceListener onMsgRelayInterfaceListener;
		ComponentsInterfaceListener onMessageDroidCheckInterfaceListener;

		ComponentsInterfaceListener onUdpBinServerStatusListener;
		
		_cameraDroidControllerActivity = cameraDroidControllerActivity;
		_droidIoIoBinaryViewer = _cameraDroidControllerActivity.getDroidIoIoBinaryViewer();
		_cameraDroidControllerControls = _cameraDroidControllerActivity.getCameraDroidControllerControls();

		// A connected client turns the binary viewer on and a disconnect turns it off.
		onSetConnectedClientListener = new ComponentsInterfaceListener() {

			@Override
			public void onSetConnectedClient(SocketDto socketDto) {

				_droidIoIoBinaryViewer.setBinaryViewer();
			}
		};
		
		onSetClientDisconnectedListener = new ComponentsInterfaceListener() {

			@Override
			public void onSetClientDisconnected(SocketDto socketDto) {

				_droidIoIoBinaryViewer.unSetBinaryViewer();
			}
		};
		
		onSetBinaryImageListener = new ComponentsInterfaceListener() {

			@Override
			public void onSetBinaryImage(String reconImageToString) {

				setBinaryImage(reconImageToString);
			}
		};
		
		onUnSetBinaryImageListener = new ComponentsInterfaceListener() {

			@Override
			public void onUnSetBinaryImage() {

				unSetBinaryImage();
			}
		};

		onMsgRelayInterfaceListener = new ComponentsInterfaceListener() {
			
			@Override
			public void onMsgRelay(SocketDto socketDto) {
				
				msgRelay(socketDto);
			}
		};

		// The Context argument is ignored; only the DTO is forwarded.
		onMessageDroidCheckInterfaceListener = new ComponentsInterfaceListener() {

			@Override
			public void onMessageDroidCheck(SocketDto socketDto, Context context) {

				messageDroidCheck(socketDto);
			}
		};
		
		onUdpBinServerStatusListener = new ComponentsInterfaceListener() {
			
			@Override
			public void onUdpBinServerStatus(SocketDto socketDto) {
				
				setMsgUdpBinaryServerStreaming(socketDto);
			}
		};
		
		// Registration comes last, after every field a callback needs has been assigned.
		ComponentsInterfaceProducer.setOnSetConnectedClientListener(onSetConnectedClientListener);
		ComponentsInterfaceProducer.setOnSetClientDisconnectedListener(onSetClientDisconnectedListener);

		ComponentsInterfaceProducer.setOnSetBinaryImageListener(onSetBinaryImageListener);
		ComponentsInterfaceProducer.setOnUnSetBinaryImageListener(onUnSetBinaryImageListener);

		ComponentsInterfaceProducer.setOnMsgRelayInterfaceListener(onMsgRelayInterfaceListener);

		ComponentsInterfaceProducer.setOnMessageDroidCheckInterfaceListener(onMessageDroidCheckInterfaceListener);

		ComponentsInterfaceProducer.setOnUdpBinServerStatusListener(onUdpBinServerStatusListener);
	}
}
