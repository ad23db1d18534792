/*
 * Runs the controller end of the link for one droid at a time. Construction reads the port and
 * host settings and builds a server DTO and a UDP DTO that share one thread pool. It registers
 * four socket listeners before starting both servers, so their first events already reach it. An
 * accepted connection becomes _connectedSocketDto and gets a listener, a GRANTED reply and a
 * message relay; each sent message re-runs the relay to keep the exchange going. Listener or
 * sender errors drop the droid, UDP frames go to the components bus, and unSetObviRoServerSocket
 * tears everything down.
 */
package org.obviro.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

import org.obviro.components.interfaces.ComponentsInterfaceProducer;
import org.obviro.droidioiopad.DroidIoIoBinaryViewer;
import org.obviro.droidioiopad.R;
import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsListener;
import org.obviro.events.SocketEventsProducer;
import org.obviro.sockets.MsgParser;
import org.obviro.sockets.MsgRelay;
import org.obviro.sockets.TcpTxtSender;
import org.obviro.sockets.TcpTxtServer;
import org.obviro.sockets.UdpBinServer;
import org.obviro.utils.ObviRoComponentsUtils;

/**
 * Controller side of the socket protocol, shown as a text view holding the server status message.
 * It reads SocketSettings, starts the TCP text server on ServerPort and the UDP binary server on
 * DeviceHost:BinaryPort, and answers the droid that asks for access. Socket events are global, so
 * only events carrying one of this view's DTOs are handled: the server DTO, the accepted droid DTO
 * it holds and the UDP DTO.
 */
public abstract class ObviRoServerSocket extends TextView {

    private static final String LOG_TAG = "ObviRoServerSocket";

    private Context _context;

    /**
     * Created once per view and set on both DTOs, so all of this view's socket tasks run on it.
     */
    private ObviRoThreadPool _obviRoThreadPool;

    private SocketDto _socketDto;
    private SocketDto _udpSocketDto;
    /**
     * The one droid currently held, or null; listener and sender events are handled only when
     * their DTO is this exact object.
     */
    private SocketDto _connectedSocketDto;

    private TcpTxtServer _tcpTxtServer;
    private UdpBinServer _udpBinServer;

    private SocketEventsListener _serverEventsListener;
    private SocketEventsListener _listenerEventsListener;
    private SocketEventsListener _senderEventsListener;
    private SocketEventsListener _binServerEventsListener;

    /**
     * Read once at construction, so settings saved later take effect only for a view created
     * afterwards.
     */
    private int _serverPort;
    private int _binaryPort;
    private String _deviceHost;


    public ObviRoServerSocket(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        Log.i(LOG_TAG, "ObviRoServerSocket: ***");
    }

    /**
     * Called on every MT=D report of the connected droid.
     */
    protected abstract void messageDroidCheck(SocketDto socketDto);

    protected abstract void setBinaryImage(String reconImageToString);

    protected abstract void unSetBinaryImage();

    /**
     * Builds the relay message for the DTO's relay mode (KALIVE or control frame) and sends it.
     */
    protected abstract void msgRelay(SocketDto socketDto);

    public abstract void removeComponentsInterfaceListeners();

    /**
     * Stops the relay, the listener, both servers and the droid's socket, and removes this view's
     * socket listeners.
     */
    public void unSetObviRoServerSocket() {

        // Listeners are removed first, so events fired while the sockets close are no longer
        // routed back into this view.
        removeSocketEventsListeners();

        if (_connectedSocketDto != null) {
            // Closing here bypasses unSetConnectedSocketDto, so setClientDisconnected is not fired
            // for this droid.
            ObviRoComponentsUtils.unSetTcpTxtConnection(_connectedSocketDto);
            _connectedSocketDto = null;
        }

        // Both servers exist only when init ran outside edit mode, so this method needs a view
        // built in a real run.
        _tcpTxtServer.cancelTcpTxtServer();

        _udpBinServer.cancelBinServer();
        _udpSocketDto.unSetUdpBinServerSocket();

        Log.i(LOG_TAG, "unSetObviRoServerSocket: ***");
    }

    /**
     * Edit mode (layout preview) opens no socket.
     */
    private void init(Context context) {
        _context = context;
        if (!isInEditMode()) {
            getSocketSettings();
            setSocketDtos();
            addSocketEventsListeners();
            setTcpTxtServer();
            setUdpBinServer();
        }
    }

    private void getSocketSettings() {
        Resources resources = _context.getResources();
        SharedPreferences sharedPreferences = _context.getSharedPreferences(
                DroidIoIoBinaryViewer.FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        // Missing keys fall back to resource defaults; the ports are read with getInt, matching
        // the putInt that ObviRoSocketSettings uses when it saves them.
        _serverPort = sharedPreferences.getInt(DroidIoIoBinaryViewer.KEY_SERVER_PORT,
                resources.getInteger(R.integer.dflt_server_port));
        _binaryPort = sharedPreferences.getInt(DroidIoIoBinaryViewer.KEY_BINARY_PORT,
                resources.getInteger(R.integer.dflt_binary_port));
        _deviceHost = sharedPreferences.getString(DroidIoIoBinaryViewer.KEY_DEVICE_HOST,
                resources.getString(R.string.dflt_device_host));
    }

    /**
     * TcpTxtServer copies the thread pool, intervals, timeout and buffers of the server DTO to each
     * accepted DTO, so they are all set here. The UDP DTO listens on DeviceHost.
     */
    private void setSocketDtos() {
        _obviRoThreadPool = new ObviRoThreadPool();

        _socketDto = new SocketDto();
        setSocketDtoValues(_socketDto);
        _socketDto.setServerPort(_serverPort);

        _udpSocketDto = new SocketDto();
        setSocketDtoValues(_udpSocketDto);
        _udpSocketDto.setServerHost(_deviceHost);
        _udpSocketDto.setBinaryPort(_binaryPort);
    }

    private void setSocketDtoValues(SocketDto socketDto) {
        socketDto.setObviRoThreadPool(_obviRoThreadPool);
        ObviRoComponentsUtils.setSocketDtoResources(_context.getResources(), socketDto);
    }

    private void setTcpTxtServer() {
        _tcpTxtServer = new TcpTxtServer();
        _tcpTxtServer.executeTcpTxtServer(_socketDto);
    }

    private void setUdpBinServer() {
        _udpBinServer = new UdpBinServer();
        _udpBinServer.executeUdpBinServer(_udpSocketDto);
    }

    /**
     * An accepted DTO belongs to this view when it carries this view's thread pool, which
     * TcpTxtServer copies from the server DTO.
     */
    private void addSocketEventsListeners() {

        _serverEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SERVER) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                String socketEvent = socketEvents.getSocketEvent();
                SocketDto socketDto = socketEvents.getSocketDto();

                // The server's own DTO only reports status; any other DTO from this pool is an
                // accepted droid, and it is taken only on CONNECTION_ACCEPTED.
                if (socketDto == _socketDto) {
                    setMsgStatus(socketDto.getMsgCurrentTcpTxtServerStatus());
                } else if (socketDto.getObviRoThreadPool() == _obviRoThreadPool
                        && socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_SERVER_CONNECTION_ACCEPTED)) {
                    setConnectedSocketDto(socketDto);
                }
            }
        };

        _listenerEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                String socketEvent = socketEvents.getSocketEvent();
                SocketDto socketDto = socketEvents.getSocketDto();

                // Events of a droid already released, or of another view's DTO, fail this identity
                // check and are dropped.
                if (socketDto == _connectedSocketDto) {
                    if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_MESSAGE_INCOMING)) {
                        messageIncoming(socketDto);
                    } else if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_ERROR)) {
                        // The listener's status is shown first and stays, since
                        // unSetConnectedSocketDto does not change the text.
                        setMsgStatus(socketDto.getMsgTcpTxtListenerStatus());
                        unSetConnectedSocketDto();
                    }
                }
            }
        };

        _senderEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SENDER) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                String socketEvent = socketEvents.getSocketEvent();
                SocketDto socketDto = socketEvents.getSocketDto();

                if (socketDto == _connectedSocketDto) {
                    if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_SENDER_MESSAGE_SENT)) {
                        // One relay per DTO: each run restarts its single timer.
                        socketDto.executeMsgRelay();
                    } else if (socketEvent.equals(SocketEvents.SOCKET_EVENT_MSG_SENDER_ERROR)) {
                        // A failed send drops the droid the same way a listener error does.
                        setMsgStatus(socketDto.getMsgCurrentTcpTxtSenderStatus());
                        unSetConnectedSocketDto();
                    }
                }
            }
        };

        _binServerEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                String socketEvent = socketEvents.getSocketEvent();
                SocketDto socketDto = socketEvents.getSocketDto();

                // Only this view's UDP DTO is handled; its frame string is forwarded unchanged to
                // whichever listener holds the setBinaryImage slot.
                if (socketDto == _udpSocketDto) {
                    if (socketEvent.equals(SocketEvents.SOCKET_EVENT_BIN_SERVER_CONNECTION_ACCEPTED)) {
                        ComponentsInterfaceProducer.setBinaryImage(socketDto.getBinaryData());
                    } else if (socketEvent.equals(SocketEvents.SOCKET_EVENT_BIN_SERVER_INTERRUPTED)) {
                        // An interruption is reported against the connected droid's DTO, so it is
                        // ignored while no droid is held.
                        if (_connectedSocketDto != null) {
                            ComponentsInterfaceProducer.udpBinServerStatus(_connectedSocketDto);
                        }
                    } else if (socketEvent.equals(SocketEvents.SOCKET_EVENT_BIN_SERVER_ERROR)) {
                        ComponentsInterfaceProducer.unSetBinaryImage();
                    }
                }
            }
        };

        SocketEventsProducer.addSocketEventsListener(_serverEventsListener);
        SocketEventsProducer.addSocketEventsListener(_listenerEventsListener);
        SocketEventsProducer.addSocketEventsListener(_senderEventsListener);
        SocketEventsProducer.addSocketEventsListener(_binServerEventsListener);
    }

    private void removeSocketEventsListeners() {
        SocketEventsProducer.removeSocketEventsListener(_serverEventsListener);
        SocketEventsProducer.removeSocketEventsListener(_listenerEventsListener);
        SocketEventsProducer.removeSocketEventsListener(_senderEventsListener);
        SocketEventsProducer.removeSocketEventsListener(_binServerEventsListener);
    }

    /**
     * The droid sent ACCESS: listen to it, answer GRANTED and relay KALIVE (CTN mode) until its
     * first MT=D. A droid still held is let go first.
     */
    private void setConnectedSocketDto(SocketDto socketDto) {

        // The replaced droid gets setClientDisconnected before the new one gets
        // setConnectedClient.
        if (_connectedSocketDto != null) {
            unSetConnectedSocketDto();
        }

        // The field is set before the listener starts and before the GRANTED reply is sent, so
        // their first events already pass the identity checks in the listeners.
        _connectedSocketDto = socketDto;
        setMsgStatus(socketDto.getMsgCurrentTcpTxtServerStatus());

        socketDto.setTcpTxtListener();

        // The GRANTED reply is a connection-type message carrying the droid's own client id.
        HashMap<String, String> parsedMessage = new HashMap<String, String>();
        parsedMessage.put(MsgParser.KEY_MESSAGE_TYPE, MsgParser.TYPE_MESSAGE_CONNECTION);
        parsedMessage.put(MsgParser.KEY_CTN_TYPE, MsgParser.TYPE_CTN_GRANTED);
        parsedMessage.put(MsgParser.KEY_CLIENT_ID, socketDto.getClientId());
        socketDto.setOutgoingParsedSocketMessage(parsedMessage);

        // This send's SENDER_MESSAGE_SENT event re-runs the relay through _senderEventsListener.
        new TcpTxtSender(socketDto).executeTcpTxtSender();

        ComponentsInterfaceProducer.setConnectedClient(socketDto);

        socketDto.setMsgRelay();
        socketDto.setMsgRelayMode(MsgRelay.RELAY_MODE_CTN);
        socketDto.executeMsgRelay();

        Log.i(LOG_TAG, "setConnectedSocketDto: " + socketDto.getClientId() + " ***");
    }

    /**
     * The first MT=D switches the relay to control frames; every MT=D is passed on.
     */
    private void messageIncoming(SocketDto socketDto) {
        HashMap<String, String> parsedMessage = socketDto.getIncomingParsedSocketMessage();
        String messageType = parsedMessage.get(MsgParser.KEY_MESSAGE_TYPE);

        // Messages of any other type are ignored here.
        if (MsgParser.TYPE_MESSAGE_DROID_CHECK.equals(messageType)) {
            // Checking for CTN first makes the switch happen only once; later MT=D reports leave a
            // CTRL relay as it is.
            if (MsgRelay.RELAY_MODE_CTN.equals(socketDto.getMsgRelayMode())) {
                socketDto.setMsgRelayMode(MsgRelay.RELAY_MODE_CTRL);
            }
            ComponentsInterfaceProducer.messageDroidCheck(socketDto, getContext());
        }
    }

    private void unSetConnectedSocketDto() {
        SocketDto socketDto = _connectedSocketDto;

        // Listeners hear of the disconnect before the connection is closed on the next line.
        ComponentsInterfaceProducer.setClientDisconnected(socketDto);
        ObviRoComponentsUtils.unSetTcpTxtConnection(socketDto);

        // Cleared last, so a later ACCEPTED finds no droid and skips the release step.
        _connectedSocketDto = null;
        Log.i(LOG_TAG, "unSetConnectedSocketDto: ***");
    }

    private void setMsgStatus(String msgStatus) {
        // Every status line comes from a DTO getter and replaces the whole text of this view.
        setText(msgStatus);
    }
}
