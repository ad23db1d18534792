/*
 * Android view that works as a client socket. It registers six callbacks on the static
 * ComponentsInterfaceProducer, turns incoming movement commands into PWM pin values, and answers
 * relay requests with keep-alive or status messages sent over TCP. addComponentsInterfaceListeners
 * must run before any callback fires, because the keep-alive and command paths read the activity
 * it stores. Connecting and disconnecting toggle the pin handler's cut-off, and each command
 * replaces the pin items that getPinItemsPwm hands out. The gyroscope started in the constructor
 * supplies the pitch and roll in status replies until unSetObviRoClientSocket stops it.
 */
package org.obviro.droidioiopad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;

import org.obviro.components.ObviRoCameraSurface;
import org.obviro.components.ObviRoClientSocket;
import org.obviro.components.ObviRoGyroScope;
import org.obviro.components.interfaces.ComponentsInterfaceListener;
import org.obviro.components.interfaces.ComponentsInterfaceProducer;
import org.obviro.dtos.SocketDto;
import org.obviro.sockets.MsgParser;
import org.obviro.sockets.MsgRelay;
import org.obviro.sockets.TcpTxtSender;
import org.obviro.utils.ObviRoComponentsUtils;

public class CameraDroidClientSocket extends ObviRoClientSocket {

    /**
     * Set only by addComponentsInterfaceListeners. connectionKeepAlive, messageCommand and
     * onMessageCommand all dereference it, so it must be set before the producer delivers any
     * callback.
     */
    private CameraDroidActivity _cameraDroidActivity;
    private PWMPinsHandler _pWMPinsHandler;
    /**
     * Latest pin values, replaced on every command and on every disconnect. It is null until one
     * of those has happened, and getPinItemsPwm then returns that null.
     */
    private SparseArray<PWMPinItem> _pwmPinItems;
    private String LOG_TAG = "ClientSocket";
    /**
     * Cleared by each keep-alive and set again by the next command, so it is true only while a
     * command has arrived since the last keep-alive.
     */
    private boolean _isHomeSet = false;
    private ObviRoGyroScope _gyroScope;


    public CameraDroidClientSocket(Context context, AttributeSet attrs) {

        super(context, attrs);

        // In the layout editor preview no gyroscope or pin handler is created, so both stay null
        // there.
        if (!this.isInEditMode()) {

            _gyroScope = new ObviRoGyroScope(context);

            // Started at construction so pitch and roll are already being read before the first
            // status reply asks for them.
            _gyroScope.startGyroSensor();

            _pWMPinsHandler = new PWMPinsHandler(context);
        }

        Log.i(LOG_TAG, "CameraDroidClientSocket ***");
    }

    protected void connectionKeepAlive() {

        // A keep-alive resets the camera surface state, and the next command calls setDroidCamera
        // again before any pin values are computed.
        _cameraDroidActivity.getObviRoCameraSurface().unSetDroidCamera();

        setIsHomeSet(false);

        Log.i(LOG_TAG, "CLIENT CONNECTION STEP 010 - KEEP ALIVE ***");
    }

    protected void messageCommand(SocketDto socketDto) {

        // The camera surface gets the whole dto first; the map read below is the same parsed
        // message it receives.
        _cameraDroidActivity.getObviRoCameraSurface().setDroidCamera(socketDto);

        /*  Get incoming parsed socket message... */

        HashMap<String, String> incomingParsedSocketMessageHmap = socketDto.getIncomingParsedSocketMessage();

        /*  Camera record status: */

        String StrMtCmdRecordStatus = incomingParsedSocketMessageHmap.get(MsgParser.KEY_RECORD);

        Log.i(LOG_TAG, "messageCommand: cameraRec: " + StrMtCmdRecordStatus);

        /*  Get parsed message values relative to movement command sent from client... */

        String switchRelativePositionString = incomingParsedSocketMessageHmap.get(MsgParser.KEY_SWITCH_POSITION);
        String rudderRelativePositionString = incomingParsedSocketMessageHmap.get(MsgParser.KEY_RUDDER_POSITION);
        String elevatorRelativePositionString = incomingParsedSocketMessageHmap.get(MsgParser.KEY_ELEVATOR_POSITION);
        String throttleRelativePositionString = incomingParsedSocketMessageHmap.get(MsgParser.KEY_THROTTLE_POSITION);
        String aileronRelativePositionString = incomingParsedSocketMessageHmap.get(MsgParser.KEY_AILERON_POSITION);

        /*  Calculate the PWM pins values for the current joystick move... */

        _pwmPinItems = _pWMPinsHandler.getPinItemsPwm(incomingParsedSocketMessageHmap);

        if (!getIsHomeSet()) {

            setIsHomeSet(true);
        }

        Log.i(LOG_TAG, "messageCommand: switchRelativePositionString: " + switchRelativePositionString);
        Log.i(LOG_TAG, "messageCommand: rudderRelativePositionString: " + rudderRelativePositionString);
        Log.i(LOG_TAG, "messageCommand: elevatorRelativePositionString: " + elevatorRelativePositionString);
        Log.i(LOG_TAG, "messageCommand: throttleRelativePositionString: " + throttleRelativePositionString);
        Log.i(LOG_TAG, "messageCommand: aileronRelativePositionString: " + aileronRelativePositionString);

    }

    protected void msgRelay(SocketDto socketDto) {

        HashMap<String, String> parsedMsgToSendHmap = new HashMap<>();

        /*  Depending on the message relay mode "CTN" or "DCK" the parsed message to send will change... */

        String msgRelayMode = socketDto.getMsgRelayMode();

        // equals is called on the mode, so the dto must carry one. A mode other than CTN or DCK
        // leaves the map empty, and that empty map is still sent.
        if (msgRelayMode.equals(MsgRelay.RELAY_MODE_CTN)) {

            parsedMsgToSendHmap = getParsedKaliveMessage(socketDto);

        } else if (msgRelayMode.equals(MsgRelay.RELAY_MODE_DCK)) {

            parsedMsgToSendHmap = getParsedDckMessage(socketDto);
        }

        /*  msg relay sending... */

        socketDto.setOutgoingParsedSocketMessage(parsedMsgToSendHmap);

        // A new sender is built for each relay and carries the outgoing map just stored on the
        // dto.
        new TcpTxtSender(socketDto).executeTcpTxtSender();

    }

    //*******************************************************************
    //*******************************************************************

    public SparseArray<PWMPinItem> getPinItemsPwm() {

        return _pwmPinItems;
    }

    /**
     * The screen is closing: the gyroscope stops with the socket.
     */
    @Override
    public void unSetObviRoClientSocket() {

        super.unSetObviRoClientSocket();

        // The gyroscope is stopped only after the parent has torn down the socket.
        _gyroScope.stopGyroSensor();
    }

    //*******************************************************************
    //*******************************************************************

    public void removeComponentsInterfaceListeners() {

        // Sets each of the six producer callbacks that addComponentsInterfaceListeners registers
        // back to null.
        ComponentsInterfaceProducer.setOnSetConnectedClientListener (null);
        ComponentsInterfaceProducer.setOnSetClientDisconnectedListener (null);
        ComponentsInterfaceProducer.setOnMsgRelayInterfaceListener (null);
        ComponentsInterfaceProducer.setOnConnectionGrantedInterfaceListener (null);
        ComponentsInterfaceProducer.setOnConnectionKeepAliveInterfaceListener (null);
        ComponentsInterfaceProducer.setOnMessageCommandInterfaceListener (null);
    }

    public void addComponentsInterfaceListeners(final CameraDroidActivity cameraDroidActivity) {

        _cameraDroidActivity = cameraDroidActivity;
        // The callbacks below reach the pin handler through the socket the activity returns rather
        // than through this, so the activity must already expose its socket.
        final CameraDroidClientSocket cameraDroidClientSocket = _cameraDroidActivity.getCameraDroidClientSocket();

        /*  set the following listeners */

        ComponentsInterfaceListener onSetConnectedClientInterfaceListener = new ComponentsInterfaceListener() {

            @Override
            public void onSetConnectedClient(SocketDto socketDto) {

                // Connecting lifts the cut-off so that later commands produce live pin values.
                cameraDroidClientSocket._pWMPinsHandler.setPwmPinsCutOff(false);

                Log.i(LOG_TAG, "onSetConnectedClientInterfaceListener: onSetConnectedClient: ***");
            }

        };

        ComponentsInterfaceListener onSetClientDisconnectedInterfaceListener = new ComponentsInterfaceListener() {

            @Override
            public void onSetClientDisconnected(SocketDto socketDto) {

                // Disconnecting applies the cut-off and recomputes the pins from an empty map, so
                // getPinItemsPwm reflects the cut-off state without waiting for another command.
                cameraDroidClientSocket._pWMPinsHandler.setPwmPinsCutOff(true);
                cameraDroidClientSocket._pwmPinItems = cameraDroidClientSocket._pWMPinsHandler.getPinItemsPwm(new HashMap<String, String>());

                Log.i(LOG_TAG, "onSetConnectedClientInterfaceListener: onSetClientDisconnected: ***");
            }


        };

        ComponentsInterfaceListener onMsgRelayInterfaceListener = new ComponentsInterfaceListener() {

            @Override
            public void onMsgRelay(SocketDto socketDto) {

                /* Relays the message to the client app through the TcpTxtSender. */

                msgRelay(socketDto);
            }
        };

        ComponentsInterfaceListener onConnectionGrantedInterfaceListener = new ComponentsInterfaceListener() {

            @Override
            public void onConnectionGranted(SocketDto socketDto, Context context) {

            }
        };

        ComponentsInterfaceListener onConnectionKeepAliveInterfaceListener = new ComponentsInterfaceListener() {

            @Override
            public void onConnectionKeepAlive(SocketDto socketDto, Context context) {

                connectionKeepAlive();
            }
        };

        ComponentsInterfaceListener onMessageCommandInterfaceListener = new ComponentsInterfaceListener() {

            @Override
            public void onMessageCommand(SocketDto socketDto, Context context) {

                // The activity is stored on the dto before the command runs; getParsedDckMessage
                // later casts getCurrentActivity back to CameraDroidActivity.
                socketDto.setCurrentActivity(_cameraDroidActivity);

                messageCommand(socketDto);
            }
        };

        // add to the ObviRo Components Library Producer...

        ComponentsInterfaceProducer.setOnSetConnectedClientListener (onSetConnectedClientInterfaceListener);

        ComponentsInterfaceProducer.setOnSetClientDisconnectedListener (onSetClientDisconnectedInterfaceListener);

        ComponentsInterfaceProducer.setOnMsgRelayInterfaceListener(onMsgRelayInterfaceListener);

        ComponentsInterfaceProducer.setOnConnectionGrantedInterfaceListener (onConnectionGrantedInterfaceListener);

        ComponentsInterfaceProducer.setOnConnectionKeepAliveInterfaceListener(onConnectionKeepAliveInterfaceListener);

        ComponentsInterfaceProducer.setOnMessageCommandInterfaceListener (onMessageCommandInterfaceListener);
    }

    //*******************************************************************
    //*******************************************************************

    private HashMap<String, String> getParsedDckMessage(SocketDto socketDto) {

        /*  Camera status plus the device pitch (PTC) and roll (RLL) read from the gyroscope... */

        CameraDroidActivity cameraDroidActivity = (CameraDroidActivity) socketDto.getCurrentActivity();
        // The cast assumes the relayed dto's current activity is a CameraDroidActivity, as
        // onMessageCommand sets it.
        ObviRoCameraSurface obviRoCameraSurface = cameraDroidActivity.getObviRoCameraSurface();

        // Both angles are read in radians at relay time; they are not cached from a command.
        double gyroPitchDouble = _gyroScope.getGyroPitchRadian();
        double gyroRollDouble = _gyroScope.getGyroRollRadian();

        String gyroPitchString = ObviRoComponentsUtils.getFormattedDoubleString(gyroPitchDouble, 4, 4, 1, 3);
        String gyroRollString = ObviRoComponentsUtils.getFormattedDoubleString(gyroRollDouble, 4, 4, 1, 3);

        // Initialising parsing HashMap...

        HashMap<String, String> parsedMsgToSendHmap = new HashMap<>();

        // The status reply has six entries: the message type, then the record, camera frame and
        // flash LED states from the surface, then pitch and roll as formatted strings.
        parsedMsgToSendHmap.put(MsgParser.KEY_MESSAGE_TYPE, MsgParser.TYPE_MESSAGE_DROID_CHECK);
        parsedMsgToSendHmap.put(MsgParser.KEY_RECORD, obviRoCameraSurface.getRecordStatus());
        parsedMsgToSendHmap.put(MsgParser.KEY_CAMFRAME, obviRoCameraSurface.getSpyFrameStatus());
        parsedMsgToSendHmap.put(MsgParser.KEY_FLASHLED, obviRoCameraSurface.getFlashLedStatus());
        parsedMsgToSendHmap.put(MsgParser.KEY_PITCH, gyroPitchString);
        parsedMsgToSendHmap.put(MsgParser.KEY_ROLL, gyroRollString);

        return parsedMsgToSendHmap;
    }

    private HashMap<String, String> getParsedKaliveMessage(SocketDto socketDto) {

        // Keep-alive replies are built entirely from the dto by the shared utility.
        return ObviRoComponentsUtils.getParsedKaliveMessage(socketDto);
    }

    //*******************************************************************
    //*******************************************************************

    public boolean getIsHomeSet() {

        return _isHomeSet;
    }

    public void setIsHomeSet(boolean val) {

        _isHomeSet = val;
    }

}
