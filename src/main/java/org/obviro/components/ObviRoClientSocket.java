package org.obviro.components;

import android.app.Activity;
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
import org.obviro.sockets.TcpTxtClient;
import org.obviro.sockets.TcpTxtSender;
import org.obviro.utils.ObviRoComponentsUtils;

/**
 * Droid side of the socket protocol, shown as a text view holding the client status message. It
 * reads SocketSettings, connects to ServerHost:ServerPort, asks for access and, once granted,
 * reports MT=D through its relay. Each connection attempt gets a new DTO, so events of a dropped
 * connection (they carry its old DTO) are not taken for the current one.
 */
public abstract class ObviRoClientSocket extends TextView {

    private static final String LOG_TAG = "ObviRoClientSocket";

    private static final String CLIENT_ID = "CameraDroid";

    private Context _context;

    private ObviRoThreadPool _obviRoThreadPool;

    private SocketDto _socketDto;

    private TcpTxtClient _tcpTxtClient;

    private SocketEventsListener _clientEventsListener;
    private SocketEventsListener _listenerEventsListener;
    private SocketEventsListener _senderEventsListener;


    public ObviRoClientSocket(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        Log.i(LOG_TAG, "ObviRoClientSocket: ***");
    }

    protected abstract void connectionKeepAlive();

    protected abstract void messageCommand(SocketDto socketDto);

    /**
     * Builds the relay message for the DTO's relay mode (MT=D in DCK mode) and sends it.
     */
    protected abstract void msgRelay(SocketDto socketDto);

    /**
     * The DTO of the current connection: server host, binary port, bins relay interval and binary
     * stream buffer for the camera frames.
     */
    public SocketDto getSocketDto() {
        return _socketDto;
    }

    /**
     * Stops reconnecting (its socket listeners are removed first), then the relay, the listener,
     * the client task and the socket.
     */
    public void unSetObviRoClientSocket() {

        removeSocketEventsListeners();

        _tcpTxtClient.cancelTcpTxtClient();

        ObviRoComponentsUtils.unSetTcpTxtConnection(_socketDto);

        Log.i(LOG_TAG, "unSetObviRoClientSocket: ***");
    }

    /**
     * Edit mode (layout preview) opens no socket.
     */
    private void init(Context context) {
        _context = context;
        if (!isInEditMode()) {
            _obviRoThreadPool = new ObviRoThreadPool();
            addSocketEventsListeners();
            setTcpTxtClient();
        }
    }

    /**
     * A new DTO from the stored SocketSettings. The activity is kept on it, because the droid's
     * MT=D report reads its camera surface through it.
     */
    private SocketDto getNewSocketDto() {
        Resources resources = _context.getResources();
        SharedPreferences sharedPreferences = _context.getSharedPreferences(
                DroidIoIoBinaryViewer.FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        SocketDto socketDto = new SocketDto();

        socketDto.setServerHost(sharedPreferences.getString(DroidIoIoBinaryViewer.KEY_SERVER_HOST,
                resources.getString(R.string.dflt_server_host)));
        socketDto.setServerPort(sharedPreferences.getInt(DroidIoIoBinaryViewer.KEY_SERVER_PORT,
                resources.getInteger(R.integer.dflt_server_port)));
        socketDto.setBinaryPort(sharedPreferences.getInt(DroidIoIoBinaryViewer.KEY_BINARY_PORT,
                resources.getInteger(R.integer.dflt_binary_port)));
        socketDto.setClientId(CLIENT_ID);

        socketDto.setObviRoThreadPool(_obviRoThreadPool);
        ObviRoComponentsUtils.setSocketDtoResources(resources, socketDto);

        if (_context instanceof Activity) {
            socketDto.setCurrentActivity((Activity) _context);
        }

        return socketDto;
    }

    /**
     * Connects with a new DTO. On failure TcpTxtClient waits the socket interval before its
     * CLIENT_ERROR, which starts the next attempt.
     */
    private void setTcpTxtClient() {
        _socketDto = getNewSocketDto();
        _tcpTxtClient = new TcpTxtClient(_socketDto);
        _tcpTxtClient.executeTcpTxtClient();
    }

    private void addSocketEventsListeners() {

        _clientEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_CLIENT) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                String socketEvent = socketEvents.getSocketEvent();
                SocketDto socketDto = socketEvents.getSocketDto();

                if (socketDto == _socketDto) {
                    setMsgStatus(socketDto.getMsgCurrentTcpTxtClientStatus());

                    if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_CONNECTION)) {
                        setClientConnection(socketDto);
                    } else if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_ERROR)) {
                        setTcpTxtClient();
                    }
                }
            }
        };

        _listenerEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                String socketEvent = socketEvents.getSocketEvent();
                SocketDto socketDto = socketEvents.getSocketDto();

                if (socketDto == _socketDto) {
                    if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_MESSAGE_INCOMING)) {
                        messageIncoming(socketDto);
                    } else if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_ERROR)) {
                        setClientDisconnected(socketDto);
                    }
                }
            }
        };

        _senderEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SENDER) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                String socketEvent = socketEvents.getSocketEvent();
                SocketDto socketDto = socketEvents.getSocketDto();

                if (socketDto == _socketDto) {
                    if (socketEvent.equals(SocketEvents.SOCKET_EVENT_TCP_TXT_SENDER_MESSAGE_SENT)) {
                        // Does nothing until GRANTED has set the relay.
                        socketDto.executeMsgRelay();
                    } else if (socketEvent.equals(SocketEvents.SOCKET_EVENT_MSG_SENDER_ERROR)) {
                        setClientDisconnected(socketDto);
                    }
                }
            }
        };

        SocketEventsProducer.addSocketEventsListener(_clientEventsListener);
        SocketEventsProducer.addSocketEventsListener(_listenerEventsListener);
        SocketEventsProducer.addSocketEventsListener(_senderEventsListener);
    }

    private void removeSocketEventsListeners() {
        SocketEventsProducer.removeSocketEventsListener(_clientEventsListener);
        SocketEventsProducer.removeSocketEventsListener(_listenerEventsListener);
        SocketEventsProducer.removeSocketEventsListener(_senderEventsListener);
    }

    /**
     * Connected: ask for access, then listen for the answer.
     */
    private void setClientConnection(SocketDto socketDto) {
        HashMap<String, String> parsedMessage = new HashMap<String, String>();
        parsedMessage.put(MsgParser.KEY_MESSAGE_TYPE, MsgParser.TYPE_MESSAGE_CONNECTION);
        parsedMessage.put(MsgParser.KEY_CTN_TYPE, MsgParser.TYPE_CTN_ACCESS);
        parsedMessage.put(MsgParser.KEY_CLIENT_ID, socketDto.getClientId());
        socketDto.setOutgoingParsedSocketMessage(parsedMessage);

        new TcpTxtSender(socketDto).executeTcpTxtSender();

        socketDto.setTcpTxtListener();
    }

    private void messageIncoming(SocketDto socketDto) {
        HashMap<String, String> parsedMessage = socketDto.getIncomingParsedSocketMessage();
        String messageType = parsedMessage.get(MsgParser.KEY_MESSAGE_TYPE);

        if (MsgParser.TYPE_MESSAGE_CONNECTION.equals(messageType)) {
            String ctnType = parsedMessage.get(MsgParser.KEY_CTN_TYPE);

            if (MsgParser.TYPE_CTN_GRANTED.equals(ctnType)) {
                setConnectionGranted(socketDto);
            } else if (MsgParser.TYPE_CTN_KEEPALIVE.equals(ctnType)) {
                ComponentsInterfaceProducer.connectionKeepAlive(socketDto, getContext());
            }
        } else if (MsgParser.TYPE_MESSAGE_COMMAND.equals(messageType)) {
            ComponentsInterfaceProducer.messageCommand(socketDto, getContext());
        }
    }

    /**
     * Granted: report MT=D every ctrls relay interval (DCK mode).
     */
    private void setConnectionGranted(SocketDto socketDto) {
        socketDto.setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTED);
        setMsgStatus(socketDto.getMsgCurrentTcpTxtClientStatus());

        ComponentsInterfaceProducer.connectionGranted(socketDto, getContext());
        ComponentsInterfaceProducer.setConnectedClient(socketDto);

        socketDto.setMsgRelay();
        socketDto.setMsgRelayMode(MsgRelay.RELAY_MODE_DCK);
        socketDto.executeMsgRelay();

        Log.i(LOG_TAG, "setConnectionGranted: ***");
    }

    /**
     * The connection is lost: stop it and connect again with a new DTO.
     */
    private void setClientDisconnected(SocketDto socketDto) {
        socketDto.setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_DISCONNECTED);
        setMsgStatus(socketDto.getMsgCurrentTcpTxtClientStatus());

        ComponentsInterfaceProducer.setClientDisconnected(socketDto);
        ObviRoComponentsUtils.unSetTcpTxtConnection(socketDto);

        setTcpTxtClient();
    }

    private void setMsgStatus(String msgStatus) {
        setText(msgStatus);
    }
}
