package org.obviro.dtos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.obviro.components.ObviRoThreadPool;
import org.obviro.sockets.BinRelay;
import org.obviro.sockets.MsgRelay;
import org.obviro.sockets.TcpTxtListener;

/**
 * Holds the settings, live sockets and their streams, relays and status of the socket
 * communication. Each status setter keeps a raw status code and its display message in step. The
 * constructor sets nothing, so every field starts as null.
 */
public class SocketDto {

    /**
     * Tag passed to android.util.Log by this class.
     */
    public static final String LOG_TAG = "SocketDto";

    // Socket Server Host IP.
    private String _serverHost;

    // AppComIP Socket Server port.
    private Integer _serverPort;

    // AppComIP Socket Client Id.
    // A reference to a unique Client of a AppComIP Message sent to or received from a Socket Server.
    private String _clientId;

    // AppComIP Socket Client Host Address.
    private String _clientHostAddress;

    // AppComIP Socket TCP BINARY Port.
    private Integer _binaryPort;

    // AppComIP Socket *BINARY STREAM* Buffer.
    private Integer _binaryStreamBuffer;

    // AppComIP Socket *BINARY STREAM* data.
    private String _binaryData;

    // AppComIP Socket *TXT STREAM* Buffer.
    private Integer _txtStreamBuffer;

    // AppComIP Socket Max Connections.
    // Number of Socket Clients wanting to connect to Socket Server at any instance in time.
    private Integer _maxSocketConnections;


    // AppComIP Socket Interval in Milli Seconds.
    private Integer _socketInterval;

    // AppComIP Socket Time Out in Milli Seconds.
    private Integer _socketTimeOut;

    // AppComIP UDP Socket Time Out in Milli Seconds.
    private Integer _udpSocketTimeOut;

    // AppComIP ContainerS (CTNSs)Relay Interval in Milli Seconds.
    // This is the time between call to Socket Client to inspect Socket Client ContainersS (CTNSs).
    private Integer _ctnsRelayInterval;

    // AppComIP BinS Relay Interval in Milli Seconds.
    private Integer _binsRelayInterval;

    // AppComIP ControllerS (CTRLSs)Relay Interval in Milli Seconds.
    // This is the time between call to Socket Client to inspect Socket Client ControllersS (CTRLSs).
    private Integer _ctrlsRelayInterval;

    // AppComIP Parsed Incoming Socket Message.
    private HashMap<String, String> _parsedIncomingSocketMessage;

    // AppComIP Parsed Outbound Socket Message.
    private HashMap<String, String> _parsedOutgoingSocketMessage;

// AppComIP Socket Stati.

    // AppComIP Socket Connection.
    // Status code for Incoming Socket Connection.
    public static final String STATUS_TCP_TXT_SERVER_CONNECTION_ACCEPTED = "TCP_TXT_SERVER_CONNECTION_ACCEPTED";

    // AppComIP Socket TCP TXT Server.
    // Status code for Server Socket Stand-by.
    public static final String STATUS_TCP_TXT_SERVER_STANDBY = "TCP_TXT_SERVER_STANDBY";

    // Status code for Server Socket Error.
    public static final String STATUS_TCP_TXT_SERVER_ERROR = "TCP_TXT_SERVER_ERROR";

    // Status code for Server Listening.
    public static final String STATUS_TCP_TXT_SERVER_LISTENING = "TCP_TXT_SERVER_LISTENING";

    // Status code for Socket Cancelled.
    public static final String STATUS_TCP_TXT_SERVER_CANCELLED = "TCP_TXT_SERVER_CANCELLED";

    // AppComIP Socket TCP TXT Client.
    // Status code for Standing By to Connect.
    public static final String STATUS_TCP_TXT_CLIENT_STANDBY = "TCP_TXT_CLIENT_STANDBY";

    // Status code for Error.
    public static final String STATUS_TCP_TXT_CLIENT_ERROR = "TCP_TXT_CLIENT_ERROR";

    // Status code for Connecting.
    public static final String STATUS_TCP_TXT_CLIENT_CONNECTING = "TCP_TXT_CLIENT_CONNECTING";

    // Status code for Connection.
    public static final String STATUS_TCP_TXT_CLIENT_CONNECTION = "TCP_TXT_CLIENT_CONNECTION";

    // Status code for Connected.
    public static final String STATUS_TCP_TXT_CLIENT_CONNECTED = "TCP_TXT_CLIENT_CONNECTED";

    // Status code for Disconnected.
    public static final String STATUS_TCP_TXT_CLIENT_DISCONNECTED = "TCP_TXT_CLIENT_DISCONNECTED";

    // AppComIP Socket TCP Listener.
    // Status code for Listener Stand-by.
    public static final String STATUS_TCP_TXT_LISTENER_STANDBY = "TCP_TXT_LISTENER_STANDBY";

    // Status code for Listener Error.
    public static final String STATUS_TCP_TXT_LISTENER_ERROR = "TCP_TXT_LISTENER_ERROR";

    // Status code for Message Incoming.
    public static final String STATUS_TCP_TXT_LISTENER_MESSAGE_INCOMING = "TCP_TXT_LISTENER_MESSAGE_INCOMING";

    // Status code for Listener Running.
    public static final String STATUS_TCP_TXT_LISTENER_RUNNING = "TCP_TXT_LISTENER_RUNNING";

    // Status code for Listener Socket Cancelled.
    public static final String STATUS_TCP_TXT_LISTENER_CANCELLED = "TCP_TXT_LISTENER_CANCELLED";

    // AppComIP Socket TCP TXT Sender.
    // Status code for Standing By to Send Messages.
    public static final String STATUS_TCP_TXT_SENDER_STANDBY = "TCP_TXT_SENDER_STANDBY";

    // Status code for Sender Error.
    public static final String STATUS_TCP_TXT_SENDER_ERROR = "TCP_TXT_SENDER_ERROR";

    // Status code for Sending Message.
    public static final String STATUS_TCP_TXT_SENDER_MESSAGE_SENDING = "TCP_TXT_SENDER_MESSAGE_SENDING";

    // Status code for Message Sent.
    public static final String STATUS_TCP_TXT_SENDER_MESSAGE_SENT = "TCP_TXT_SENDER_MESSAGE_SENT";

    // AppComIP Socket Connection Check Mode.
    // Status code for Setting StartUp Connection Mode.
    public static final String SOCKET_CONNECTION_CHECK_MODE_SET = "SET";

    // Status code for Getting StartUp Connection Mode.
    public static final String SOCKET_CONNECTION_CHECK_MODE_GET = "GET";

    // AppComIP Socket Connection Check.
    // Status code for Socket Connection Check Stand-by.
    private static final String STATUS_SOCKET_CONNECTION_CHECK_STANDBY = "SOCKET_CONNECTION_CHECK_STANDBY";

    // Status code for Socket Connection Check OK.
    private static final String STATUS_SOCKET_CONNECTION_CHECK_OK = "SOCKET_CONNECTION_CHECK_OK";

    // Status code for Socket Connection Check KO.
    public static final String STATUS_SOCKET_CONNECTION_CHECK_KO = "SOCKET_CONNECTION_CHECK_KO";

    // AppComIP Socket BINARY Server.
    // Status code for Server Socket Stand-by.
    public static final String STATUS_TCP_BIN_SERVER_STANDBY = "TCP_BIN_SERVER_STANDBY";

    // Status code for Server Socket Error.
    public static final String STATUS_TCP_BIN_SERVER_ERROR = "TCP_BIN_SERVER_ERROR";

    // Status code for Server Listening.
    public static final String STATUS_TCP_BIN_SERVER_LISTENING = "TCP_BIN_SERVER_LISTENING";

    // Status code for Binary Accepted.
    public static final String STATUS_TCP_BIN_SERVER_BINARY_ACCEPTED = "TCP_BIN_SERVER_BINARY_ACCEPTED";

    // Status code for Socket Cancelled.
    public static final String STATUS_TCP_BIN_SERVER_CANCELLED = "TCP_BIN_SERVER_CANCELLED";

    // AppComIP BINARY Socket TCP Binary Sender Status Codes.

    // Status code for Standing By to Send Binary.
    public static final String STATUS_TCP_BIN_SENDER_STANDBY = "TCP_BIN_SENDER_STANDBY";

    // Status code for Sender Error.
    public static final String STATUS_TCP_BIN_SENDER_ERROR = "TCP_BIN_SENDER_ERROR";

    // Status code for Sending Binary.
    public static final String STATUS_TCP_BIN_SENDER_MESSAGE_SENDING = "TCP_BIN_SENDER_MESSAGE_SENDING";

    // Status code for Binary Sent.
    public static final String STATUS_TCP_BIN_SENDER_MESSAGE_SENT = "TCP_BIN_SENDER_MESSAGE_SENT";

    // AppComIP Socket UDP Server.
    // Status code for Server Socket Stand-by.
    public static final String STATUS_UDP_BIN_SERVER_STANDBY = "UDP_BIN_SERVER_STANDBY";

    // Status code for Error.
    public static final String STATUS_UDP_BIN_SERVER_ERROR = "UDP_BIN_SERVER_ERROR";

    // Status code for Server Listening.
    public static final String STATUS_UDP_BIN_SERVER_LISTENING = "UDP_BIN_SERVER_LISTENING";

    // Status code for Socket Interrupted.
    public static final String STATUS_UDP_BIN_SERVER_INTERRUPTED = "UDP_BIN_SERVER_INTERRUPTED";

    // Status code for Binary Accepted.
    public static final String STATUS_UDP_BIN_SERVER_BINARY_ACCEPTED = "UDP_BIN_SERVER_BINARY_ACCEPTED";

    // Status code for Socket Cancelled.
    public static final String STATUS_UDP_BIN_SERVER_CANCELLED = "UDP_BIN_SERVER_CANCELLED";

    // AppComIP BINARY Socket UDP Binary Sender Status Codes.

    // Status code for Standing By to Send Binary.
    public static final String STATUS_UDP_BIN_SENDER_STANDBY = "UDP_BIN_SENDER_STANDBY";

    // Status code for Sender Error.
    public static final String STATUS_UDP_BIN_SENDER_ERROR = "UDP_BIN_SENDER_ERROR";

    // Status code for Sending Message.
    public static final String STATUS_UDP_BIN_SENDER_MESSAGE_SENDING = "UDP_BIN_SENDER_MESSAGE_SENDING";

    // Status code for Message Sent.
    public static final String STATUS_UDP_BIN_SENDER_MESSAGE_SENT = "UDP_BIN_SENDER_MESSAGE_SENT";

    // AppComIP Socket Client Mode Code.
    // Client Mode LOCAL.
    public static final String DTO_MODE_LOCAL = "LOCAL";

    // AppComIP Socket Client Mode Code.
    // Client Mode REMOTE.
    public static final String DTO_MODE_REMOTE = "REMOTE";

    // AppComIP Socket DTO Status Code.
    // Status Code for Valid DTO.
    public static final String STATUS_DTO_SUCCESS = "SUCCESS";

    // AppComIP Socket Dto Status Code.
    // Status Code for un-Valid Dto.
    public static final String STATUS_DTO_ERROR = "ERROR";

    // Activity that created this DTO
    private Activity _currentActivity;

    // Server Socket reference
    private ServerSocket _tcpTxtServerSocket;

    // Binary Server Socket reference
    private ServerSocket _tcpBinServerSocket;

    // Datagram Socket reference
    private DatagramSocket _udpBinServerSocket;

    // Client Socket reference
    private Socket _tcpTxtClientSocket;

    /**
     * Character reader over the TXT socket's input stream; the BufferedReader wraps it.
     */
    private InputStreamReader _tcpTxtInputStreamReader;

    /**
     * Buffering layer between the PrintWriter and the OutputStreamWriter. It holds text until a
     * flush or close.
     */
    private BufferedWriter _tcpTxtBufferedWriter;

    /**
     * Encodes characters onto the TXT socket's output stream.
     */
    private OutputStreamWriter _tcpTxtOutputStreamWriter;

     // Client TXT Socket BufferedReader reference
    private BufferedReader _tcpTxtBufferedReader;

    // Client Binary Socket reference
    private Socket _tcpBinClientSocket;

    // Client Binary Socket Input Stream reference
    private InputStream _tcpBinClientSocketInputStream;

    // Client Sender Print Writer reference.
    private PrintWriter _tcpTxtSenderPrintWriter;

    // Thread Pool reference.
    private ObviRoThreadPool _obviRoThreadPool;

    // Binary Thread Pool reference.
    private ObviRoThreadPool _obviRoBinThreadPool;

    // TCP TXT Listener reference
    private TcpTxtListener _tcpTxtListener;

    // Msg Relay reference.
    private MsgRelay _msgRelay;

    // Bin Relay reference.
    private BinRelay _binRelay;

    // Binary Data reference.
    private byte[] _binaryBytes;

    // Camera Dto reference
    private CameraDto _cameraDto;

    // Current SocketDto Status.
    private String _currentDtoStatus;

    // Current Tcp Txt Server Status.
    private String _currentTcpTxtServerStatus;

    // Current Tcp Bin Server Status.
    private String _currentTcpBinServerStatus;

    // Current Tcp Txt Client Status.
    private String _currentTcpTxtClientStatus;

    // Current Socket Connection Check Status.
    private String _currentSocketCheckStatus;

    // Current Socket Connection Check Mode.
    private String _socketConnectionCheckMode;

    // Current Listener Status.
    private String _currentTcpTxtListenerStatus;

    // Current Tcp Txt Sender Status.
    private String _currentTcpTxtSenderStatus;

    // Current Tcp Bin Sender Status.
    private String _currentTcpBinSenderStatus;

    // Current Udp Bin Server Status.
    private String _currentUdpBinServerStatus;

    // Current Udp Bin Sender Status.
    private String _currentUdpBinSenderStatus;

    // Msg Current Server Status.
    private String _msgCurrentTcpTxtServerStatus;

    // Msg Current Client Status.
    private String _msgCurrentTcpTxtClientStatus;

    // Msg Current Socket Connection Check Status.
    private String _msgCurrentSocketCheckStatus;

    // Msg Current Listener Status.
    private String _msgCurrentTcpTxtListenerStatus;

    // Msg Current Sender Status.
    private String _msgCurrentTcpTxtSenderStatus;

    // Msg Current Tcp Bin Server Status.
    private String _msgCurrentTcpBinServerStatus;

    // Msg Current Tcp Bin Sender Status.
    private String _msgCurrentTcpBinSenderStatus;

    // Msg Current Udp Bin Server Status.
    private String _msgCurrentUdpBinServerStatus;

    // Msg Current Udp Bin Sender Status.
    private String _msgCurrentUdpBinSenderStatus;

    // SocketDto Dto Mode.
    // Either LOCAL or REMOTE.
    private String _dtoMode;

    // Selfie DTO reference.
    private SelfieDto _selfieDto;

    // Display rotation applied to Bitmap
    private Float _displayRotation;

    // *** CONSTRUCTOR ***
    public SocketDto() {
        // Only logs. Integer settings such as the socket timeout stay null until their setters
        // run, so code that unboxes them needs them set first.
        Log.i(LOG_TAG, "SocketDto: ***");
    }

    // Getters & Setters.
    // Activity that created this DTO.
    public Activity getCurrentActivity() {
        return _currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        _currentActivity = currentActivity;
    }

    // Socket Server Host IP.
    public String getServerHost() {
        return this._serverHost;
    }

    public void setServerHost(String serverHost) {
        this._serverHost = serverHost;
    }

    // Socket Server port.
    public Integer getServerPort() {
        return this._serverPort;
    }

    public void setServerPort(Integer serverPort) {
        this._serverPort = serverPort;
    }

    // AppComIP Socket Client Id.
    public String getClientId() {
        return this._clientId;
    }

    public void setClientId(String clientId) {
        this._clientId = clientId;
    }

    // AppComIP Socket Client Host Address.
    public String getClientHostAddress() {
        return this._clientHostAddress;
    }

    public void setClientHostAddress(String clientHostAddress) {
        this._clientHostAddress = clientHostAddress;
    }



    // AppComIP Socket TCP BINARY Port.
    public Integer getBinaryPort() {
        return this._binaryPort;
    }

    public void setBinaryPort(Integer binaryPort) {
        this._binaryPort = binaryPort;
    }

    // AppComIP Socket *BINARY STREAM* Buffer.
    public Integer getBinaryStreamBuffer() {
        return this._binaryStreamBuffer;
    }

    public void setBinaryStreamBuffer(Integer binaryStreamBuffer) {
        this._binaryStreamBuffer = binaryStreamBuffer;
    }

    // AppComIP Socket *BINARY STREAM* data.
    public String getBinaryData() {
        return this._binaryData;
    }

    public void setBinaryData(String binaryData) {
        this._binaryData = binaryData;
    }

    // AppComIP Socket *TXT STREAM* Buffer.
    public Integer getTxtStreamBuffer() {
        return this._txtStreamBuffer;
    }

    public void setTxtStreamBuffer(Integer txtStreamBuffer) {
        this._txtStreamBuffer = txtStreamBuffer;
    }



    // AppComIP Socket Max Connections.
    // Number of Socket Clients wanting to connect to Socket Server at any instance in time.
    public Integer getMaxSocketConnections() {
        return this._maxSocketConnections;
    }

    public void setMaxSocketConnections(Integer maxSocketConnections) {
        this._maxSocketConnections = maxSocketConnections;
    }



    // AppComIP Socket Interval in Milli Seconds.
    public Integer getSocketInterval() {
        return _socketInterval;
    }

    public void setSocketInterval(Integer socketInterval) {
        this._socketInterval = socketInterval;
    }

    // AppComIP Socket Time Out in Milli Seconds.
    public Integer getSocketTimeOut() {
        return this._socketTimeOut;
    }

    public void setSocketTimeOut(Integer socketTimeOut) {
        this._socketTimeOut = socketTimeOut;
    }


    // AppComIP UDP Socket Time Out in Milli Seconds.
    public Integer getUdpSocketTimeOut() {
        return this._udpSocketTimeOut;
    }

    public void setUdpSocketTimeOut(Integer udpSocketTimeOut) {
        this._udpSocketTimeOut = udpSocketTimeOut;
    }



    // AppComIP ContainerS (CTNSs)Relay Interval in Milli Seconds.
    // This is the time between call to Socket Client to inspect Socket Client ContainersS (CTNSs).
    public Integer getCtnsRelayInterval() {
        return this._ctnsRelayInterval;
    }

    public Integer getCtrlsRelayInterval() {
        return this._ctrlsRelayInterval;
    }

    public void setCtnsRelayInterval(Integer ctnsRelayInterval) {
        this._ctnsRelayInterval = ctnsRelayInterval;
    }

    // BinS Relay Interval Getter.
    public Integer getBinsRelayInterval() {
        return this._binsRelayInterval;
    }

    // BinS Relay Interval Setter.
    public void setBinsRelayInterval(Integer binsRelayInterval) {
        this._binsRelayInterval = binsRelayInterval;
    }

    public void setCtrlsRelayInterval(Integer ctrlsRelayInterval) {
        this._ctrlsRelayInterval = ctrlsRelayInterval;
    }

    // AppComIP Connection Check Mode.
    // Either SET or GET.
    public String getSocketConnectionCheckMode() {
        return this._socketConnectionCheckMode;
    }

    public void setSocketConnectionCheckMode(String socketConnectionCheckMode) {
        this._socketConnectionCheckMode = socketConnectionCheckMode;
    }

// AppComIP Outgoing Parsed Socket Message.
    public HashMap<String, String> getOutgoingParsedSocketMessage() {
        // Returns the stored map itself, not a copy. Changes made by a caller are seen by every
        // holder of this DTO.
        return this._parsedOutgoingSocketMessage;
    }

    /**
     * Stores the caller's map reference. Later changes the caller makes to that map show through
     * here.
     */
    public void setOutgoingParsedSocketMessage (HashMap<String, String> parsedOutgoingSocketMessage) {
        this._parsedOutgoingSocketMessage = parsedOutgoingSocketMessage;
    }

    // AppComIP Incoming Parsed Socket Message.
    public HashMap<String, String> getIncomingParsedSocketMessage() {
        // Returns the stored map itself, not a copy.
        return this._parsedIncomingSocketMessage;
    }

    public void setIncomingParsedSocketMessage (HashMap<String, String> parsedIncomingSocketMessage) {
        this._parsedIncomingSocketMessage = parsedIncomingSocketMessage;
    }

    // Server Socket
    public ServerSocket getTcpTxtServerSocket() {
        return this._tcpTxtServerSocket;
    }

    // Server Socket
    public void setTcpTxtServerSocket(ServerSocket serverSocket) {
        this._tcpTxtServerSocket = serverSocket;
    }

    // Server Socket
    public void unSetTcpTxtServerSocket() throws IOException {
        // The null check makes repeated calls a no-op. Closing the ServerSocket makes a thread
        // blocked in accept() on it throw SocketException. If close() throws, the field is not
        // cleared.
        if(this._tcpTxtServerSocket != null) {
            // Ensure our Server Socket is Closed
            this._tcpTxtServerSocket.close();
            // Null the Server Socket
            this._tcpTxtServerSocket = null;
        }
    }

    // Server Binary Socket
    public ServerSocket getTcpBinServerSocket() {
        return this._tcpBinServerSocket;
    }

    // Server Binary Socket
    public void setTcpBinServerSocket(ServerSocket serverSocket) {
        this._tcpBinServerSocket = serverSocket;
    }

    // Server Binary Socket
    public void unSetTcpBinServerSocket() throws IOException {
        // Same rules as unSetTcpTxtServerSocket. Repeated calls are a no-op, a blocked accept()
        // gets SocketException, and the field stays set if close() throws.
        if(this._tcpBinServerSocket != null) {
            // Ensure our Server Socket is Closed
            this._tcpBinServerSocket.close();
            // Null the Server Socket
            this._tcpBinServerSocket = null;
        }
    }

    // UDP Server Socket
    public DatagramSocket getUdpBinServerSocket() {
        return this._udpBinServerSocket;
    }

    // Client TXT Socket
    public Socket getTcpTxtClientSocket() {
        return this._tcpTxtClientSocket;
    }

    // Client TXT Socket
    // Also opens the reader and writer chain on the Socket streams.
    public void setTcpTxtClientSocket(Socket tcpTxtClientSocket) throws IOException {
            // The socket timeout must be set on this DTO before this call. It is unboxed to int
            // next, and a null value throws NullPointerException. The socket is stored first, so
            // it stays referenced even when a later step throws.
            this._tcpTxtClientSocket = tcpTxtClientSocket;
            // Set our Socket Time Out BEFORE we open a BufferedReader on the input Stream
             int socketTimeOut = this.getSocketTimeOut();
            // Reads on this socket throw SocketTimeoutException after this many milliseconds
            // without data. That includes reads made through the BufferedReader built below. The
            // socket stays usable after such a timeout. A value of 0 means reads wait without
            // limit.
            this._tcpTxtClientSocket.setSoTimeout(socketTimeOut);
            Log.w(LOG_TAG, "setTcpTxtClientSocket: socketTimeOut: " + socketTimeOut);

        // Neither InputStreamReader nor OutputStreamWriter is given a charset, so both directions
        // use the platform default. Text only matches the peer's when the peer encodes and decodes
        // with that same charset.
        this._tcpTxtInputStreamReader = new InputStreamReader(this._tcpTxtClientSocket.getInputStream());
            this.setTcpTxtClientSocketBufferedReader(new BufferedReader(this._tcpTxtInputStreamReader));

            this._tcpTxtOutputStreamWriter = new OutputStreamWriter(this._tcpTxtClientSocket.getOutputStream());

            this._tcpTxtBufferedWriter = new BufferedWriter(this._tcpTxtOutputStreamWriter);

            // The writer chain is PrintWriter over BufferedWriter over OutputStreamWriter. Text
            // written to the PrintWriter stays in the BufferedWriter until flush() or close(). A
            // PrintWriter built this way does not flush on println. It also does not throw
            // IOException on write, so write errors show only through checkError().
            this.setTcpTxtSenderPrintWriter(new PrintWriter(this._tcpTxtBufferedWriter));


    }

    // Client TXT Socket
    public void unSetTcpTxtClientSocket() throws IOException {
        // Must follow setTcpTxtClientSocket. Every field here is dereferenced without a null
        // check, so a second call, or a call before any socket was set, throws
        // NullPointerException. The PrintWriter is flushed and closed first so text still buffered
        // in the writer chain reaches the socket before the socket is closed. The BufferedReader
        // is not closed here; unSetTcpTxtClientSocketBufferedReader releases it separately.
        this.unSetTcpTxtSenderPrintWriter();
        this._tcpTxtInputStreamReader.close();
        this._tcpTxtBufferedWriter.close();
        this._tcpTxtOutputStreamWriter.close();
        this._tcpTxtClientSocket.close();
        // References are cleared only after every close has returned. If any close throws
        // IOException, the remaining fields keep their old objects.
        this._tcpTxtInputStreamReader = null;
        this._tcpTxtBufferedWriter = null;
        this._tcpTxtOutputStreamWriter = null;
        this._tcpTxtClientSocket = null;
    }

    // Getter method for Client Socket BufferedReader
    public BufferedReader getTcpTxtClientSocketBufferedReader() {
        return this._tcpTxtBufferedReader;
    }

    // Setter method for Client Socket BufferedReader
    private void setTcpTxtClientSocketBufferedReader(BufferedReader bufferedReader) {
        this._tcpTxtBufferedReader = bufferedReader;
    }

    // Closes and clears the Client Socket BufferedReader.
    public void unSetTcpTxtClientSocketBufferedReader() throws IOException {
        // Throws NullPointerException when no reader is set, for instance on a second call.
        // Closing the reader also closes the socket input stream beneath it, and closing a
        // socket's stream closes the socket.
        this._tcpTxtBufferedReader.close();
        this._tcpTxtBufferedReader = null;
    }

    // Client Binary Socket
    public Socket getTcpBinClientSocket() {
        return this._tcpBinClientSocket;
    }

    // Client Binary Socket
    public void setTcpBinClientSocket(Socket tcpBinClientSocket) throws IOException {
        this._tcpBinClientSocket = tcpBinClientSocket;
        // The input stream is taken once here and cached. getTcpBinClientSocketInputStream returns
        // this same stream rather than asking the socket again.
        this._tcpBinClientSocketInputStream = this._tcpBinClientSocket.getInputStream();
    }

    // Client Binary Socket
    public void unSetTcpBinClientSocket() throws IOException {
        // Must follow setTcpBinClientSocket; with no socket set this line throws
        // NullPointerException. The stream is closed before the socket, and both references are
        // cleared only after both closes return.
        this._tcpBinClientSocketInputStream.close();
        this._tcpBinClientSocket.close();
        this._tcpBinClientSocketInputStream = null;
        this._tcpBinClientSocket = null;
    }

    // Client Binary Socket Input Stream
    public InputStream getTcpBinClientSocketInputStream() {
        return this._tcpBinClientSocketInputStream;
    }

    // Getter Method for Sender Print Writer reference.
    public PrintWriter getTcpTxtSenderPrintWriter() {
        return this._tcpTxtSenderPrintWriter;
    }

    // Setter Method for Sender Print Writer reference.
    // Set through setTcpTxtClientSocket().
    private void setTcpTxtSenderPrintWriter(PrintWriter tcpTxtSenderPrintWriter) {
        // Private and called only from setTcpTxtClientSocket, so the writer is always built on the
        // current socket's output stream.
        this._tcpTxtSenderPrintWriter = tcpTxtSenderPrintWriter;
        Log.w(LOG_TAG,
                "setTcpTxtSenderPrintWriter: serverPrintWriter: " +
                        tcpTxtSenderPrintWriter);

    }

    // Method for un-setting Sender Print Writer reference.
    private void unSetTcpTxtSenderPrintWriter() {
        // Flushes before closing so buffered text is written out. With no writer set this throws
        // NullPointerException. It is reached only through unSetTcpTxtClientSocket.
        this._tcpTxtSenderPrintWriter.flush();
        this._tcpTxtSenderPrintWriter.close();
        this._tcpTxtSenderPrintWriter = null;
        Log.w(LOG_TAG, "setTcpTxtSenderPrintWriter: unSetTcpTxtSenderPrintWriter: ***");
    }

    // Getter Method For Listener reference.
    public TcpTxtListener getTcpTxtListener() {
        return this._tcpTxtListener;
    }

    // Setter method for _tcpTxtListener.
    // Sets the _tcpTxtListener to a new instance of a TcpTxtListener and then executes.
    public void setTcpTxtListener() {

        Log.i(LOG_TAG, "CLIENT CONNECTION STEP 006 ***");

        // Each call builds a new listener over this DTO and starts it at once. Any existing
        // listener is replaced without being cancelled here; unSetTcpTxtListener is what cancels
        // one.
        this._tcpTxtListener = new  TcpTxtListener(this);

        this._tcpTxtListener.executeTcpTxtListener();
    }

    // Method for cancelling the TCP TXT Listener.
    public void unSetTcpTxtListener () {

        // Cancels the listener but keeps the reference, so getTcpTxtListener still returns the
        // cancelled listener afterwards. Does nothing when no listener was set.
        if (this._tcpTxtListener != null) {

            this._tcpTxtListener.cancelTcpTxtListener();

        }
    }

    // Setter for UDP Server Socket.
    public void setUdpBinServerSocket(DatagramSocket udpBinServerSocket) {
        this._udpBinServerSocket = udpBinServerSocket;
    }

    // Unsetter for UDP Server Socket.
    public void unSetUdpBinServerSocket() {
        // DatagramSocket.close() declares no IOException, so this method needs no throws clause. A
        // thread blocked in receive() on the socket gets SocketException. Repeated calls are a
        // no-op.
        if(this._udpBinServerSocket != null) {
            // Ensure our Server Socket is Closed
            this._udpBinServerSocket.close();
            // Null the Server Socket
            this._udpBinServerSocket = null;
        }
    }

    // Getter Method for Message Relay reference.
    public MsgRelay getMsgRelay() {
        return this._msgRelay;
    }

    // Setter Method - to Set the reference to a new MsgRelay.
    // Cancels any existing MsgRelay first.
    public void setMsgRelay() {
        // The old relay is cancelled before it is replaced, so at most one relay set through this
        // DTO is left uncancelled. The new relay is created but not started; executeMsgRelay
        // starts it.
        if (this._msgRelay != null) {
            this._msgRelay.cancelMsgRelay();
        }
        this._msgRelay = new MsgRelay();
    }

    // Method Overload - with Context.
    public void setMsgRelay(Context context) {
        // Same rules as setMsgRelay(). The old relay is cancelled first, and the new one is not
        // started until executeMsgRelay.
        if (this._msgRelay != null) {
            this._msgRelay.cancelMsgRelay();
        }
        this._msgRelay = new MsgRelay(context);
    }

    // UnSetter Method - to cancel MsgRelay, null the reference.
    public void unSetMsgRelay() {
            // Does nothing when no relay is set. The reference is cleared only after the cancel
            // call returns.
            if (this._msgRelay != null) {
                this._msgRelay.cancelMsgRelay();
                this._msgRelay = null;
            }
    }

    // Execute method for the _msgRelay.
    public void executeMsgRelay() {
        if (this._msgRelay != null) {
            // Passes this DTO to the relay. Does nothing when no relay is set.
            this._msgRelay.executeMsgRelay(this);
        }
    }

    public String getMsgRelayMode() {
        // Returns null when no relay is set. A null result therefore does not tell "no relay"
        // apart from a relay whose mode is null.
        if (this._msgRelay != null) {
            return this._msgRelay.getMsgRelayMode();
        } else {
            return null;
        }
    }


    public void setMsgRelayMode(final String msgRelayMode) {
        // With no relay set, the mode is dropped rather than stored. The relay has to exist before
        // its mode is set.
        if (this._msgRelay != null) {
            this._msgRelay.setMsgRelayMode(msgRelayMode);
        }
    }

    // Getter Method for Binary Relay reference.
    public BinRelay getBinRelay() {
        return this._binRelay;
    }

    // Setter Method - to Set the reference to a new BinRelay.
    // Cancels any existing BinRelay first.
    public void setBinRelay() {
        // The old binary relay is cancelled before it is replaced. The new one is not started
        // until executeBinRelay.
        if (this._binRelay != null) {
            this._binRelay.cancelBinRelay();
        }
        this._binRelay = new BinRelay();
    }

    // UnSetter Method - to cancel BinRelay, null the reference.
    public void unSetBinRelay() {
        // Does nothing when no binary relay is set.
        if (this._binRelay != null) {
            this._binRelay.cancelBinRelay();
            this._binRelay = null;
        }
    }

    // Execute method for the _binRelay.
    public void executeBinRelay() {
        // Passes this DTO to the binary relay. Does nothing when none is set.
        if (this._binRelay != null) {
            this._binRelay.executeBinRelay(this);
        }
    }

    // Setter Method for Camera Bytes Data.
    public void setBinaryBytes(byte[] binaryBytes) {
        // Stores the caller's array, not a copy. Later changes to that array show through
        // getBinaryBytes.
        this._binaryBytes = binaryBytes;
    }

    // Getter Method for Camera Binary Bytes Data.
    public byte[] getBinaryBytes() {
        return this._binaryBytes;
    }

    // Setter Method for CameraDto.
    public void setCameraDto(CameraDto cameraDto) {
        this._cameraDto = cameraDto;
    }

    // Getter Method for CameraDto.
    public CameraDto getCameraDto() {
        return this._cameraDto;
    }

// Socket Stati.
// Current Dto Status.
    public String getCurrentDtoStatus() {
        return this._currentDtoStatus;
    }

    public void setCurrentDtoStatus(String currentDtoStatus) {
        this._currentDtoStatus = currentDtoStatus;
    }

// Current TCP TXT Server Status.
    public String getCurrentTcpTxtServerStatus() {
        return this._currentTcpTxtServerStatus;
    }

    // Set Current TCP TXT Server Status.
    // Also Sets Msg Status.
    public void setCurrentTcpTxtServerStatus(String currentTcpTxtServerStatus) {
        // The raw status is stored before the message is derived, because the private message
        // setter reads the field, not a parameter.
        this._currentTcpTxtServerStatus = currentTcpTxtServerStatus;
        this.setMsgCurrentTcpTxtServerStatus();
    }

    // Msg Current TCP TXT Server Status.
    public String getMsgCurrentTcpTxtServerStatus() {
        // Null until a status that has a matching message has been set.
        return this._msgCurrentTcpTxtServerStatus;
    }

    private void setMsgCurrentTcpTxtServerStatus() {


        // The status must not be null: equals is called on it, and a null status throws
        // NullPointerException. A value not matched by any branch leaves the previous message
        // unchanged. Matching is by string value, so any string equal to a constant matches.
        if (this._currentTcpTxtServerStatus.equals(SocketDto.STATUS_TCP_TXT_SERVER_STANDBY)) {
            this._msgCurrentTcpTxtServerStatus = _msgTcpTxtServerStandBy;
        } else if (this._currentTcpTxtServerStatus.equals(SocketDto.STATUS_TCP_TXT_SERVER_ERROR)) {
            this._msgCurrentTcpTxtServerStatus = _msgTcpTxtServerError;
        } else if (this._currentTcpTxtServerStatus.equals(SocketDto.STATUS_TCP_TXT_SERVER_LISTENING)) {
            this._msgCurrentTcpTxtServerStatus = _msgTcpTxtServerListening;
        } else if (this._currentTcpTxtServerStatus.equals(SocketDto.STATUS_TCP_TXT_SERVER_CONNECTION_ACCEPTED)) {
            this._msgCurrentTcpTxtServerStatus = _msgTcpTxtServerConnectionAccepted;
        } else if (this._currentTcpTxtServerStatus.equals(SocketDto.STATUS_TCP_TXT_SERVER_CANCELLED)) {
            this._msgCurrentTcpTxtServerStatus = _msgTcpTxtServerCancelled;
        }
    }

// Current TCP TXT Client Status.
    public String getCurrentTcpTxtClientStatus() {
        return this._currentTcpTxtClientStatus;
    }

    // Set Current Client Status.
    // Also Sets Msg Status.
    public void setCurrentTcpTxtClientStatus(String currentTcpTxtClientStatus) {
        this._currentTcpTxtClientStatus = currentTcpTxtClientStatus;
        this.setMsgCurrentTcpTxtClientStatus();
    }

// Msg Current TCP TXT Client Status.
    public String getMsgCurrentTcpTxtClientStatus() {
        return this._msgCurrentTcpTxtClientStatus;
    }

    private void setMsgCurrentTcpTxtClientStatus() {


        // Same rules as the server mapping. The status must be non-null, and unmatched values keep
        // the previous message.
        if (this._currentTcpTxtClientStatus.equals(SocketDto.STATUS_TCP_TXT_CLIENT_STANDBY)) {
            this._msgCurrentTcpTxtClientStatus = _msgTcpTxtClientStandBy;
        } else if (this._currentTcpTxtClientStatus.equals(SocketDto.STATUS_TCP_TXT_CLIENT_ERROR)) {
            this._msgCurrentTcpTxtClientStatus = _msgTcpTxtClientError;
        } else if (this._currentTcpTxtClientStatus.equals(SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTING)) {
            this._msgCurrentTcpTxtClientStatus = _msgTcpTxtClientConnecting;
        } else if (this._currentTcpTxtClientStatus.equals(SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTION)) {
            this._msgCurrentTcpTxtClientStatus = _msgTcpTxtClientConnection;
        } else if (this._currentTcpTxtClientStatus.equals(SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTED)) {
            this._msgCurrentTcpTxtClientStatus = _msgTcpTxtClientConnected;
        } else if (this._currentTcpTxtClientStatus.equals(SocketDto.STATUS_TCP_TXT_CLIENT_DISCONNECTED)) {
            this._msgCurrentTcpTxtClientStatus = _msgTcpTxtClientDisConnected;
        }
    }

// Current TCP Listener Status.
    public String getCurrentTcpTxtListenerStatus() {
        return this._currentTcpTxtListenerStatus;
    }

    // Set Current TCP Listener Status.
    // Also Sets Msg Status.
    public void setCurrentTcpTxtListenerStatus (String currentTcpTxtListenerStatus) {
        this._currentTcpTxtListenerStatus = currentTcpTxtListenerStatus;
        this.setMsgTcpTxtListenerStatus();
    }

// Msg Current Listener Status.
    public String getMsgTcpTxtListenerStatus() {
        return this._msgCurrentTcpTxtListenerStatus;
    }

    private void setMsgTcpTxtListenerStatus() {


        // Same rules as the server mapping. The status must be non-null, and unmatched values keep
        // the previous message.
        if (this._currentTcpTxtListenerStatus.equals(SocketDto.STATUS_TCP_TXT_LISTENER_STANDBY)) {
            this._msgCurrentTcpTxtListenerStatus = _msgTcpTxtListenerStandBy;
        } else if (this._currentTcpTxtListenerStatus.equals(SocketDto.STATUS_TCP_TXT_LISTENER_ERROR)) {
            this._msgCurrentTcpTxtListenerStatus = _msgTcpTxtListenerError;
        } else if (this._currentTcpTxtListenerStatus.equals(SocketDto.STATUS_TCP_TXT_LISTENER_RUNNING)) {
            this._msgCurrentTcpTxtListenerStatus = _msgTcpTxtListenerRunning;
        } else if (this._currentTcpTxtListenerStatus.equals(SocketDto.STATUS_TCP_TXT_LISTENER_CANCELLED)) {
            this._msgCurrentTcpTxtListenerStatus = _msgTcpTxtListenerCancelled;
        } else if (this._currentTcpTxtListenerStatus.equals(SocketDto.STATUS_TCP_TXT_LISTENER_MESSAGE_INCOMING)) {
            this._msgCurrentTcpTxtListenerStatus = _msgTcpTxtListenerMessageIncoming;
        }
    }

// Current TCP Sender Status.
    public String getCurrentTcpTxtSenderStatus() {
        return this._currentTcpTxtSenderStatus;
    }

    // Set Current TCP Sender Status.
    // Also Sets Msg Status.
    public void setCurrentTcpTxtSenderStatus (String currentTcpTxtSenderStatus) {
        this._currentTcpTxtSenderStatus = currentTcpTxtSenderStatus;
        this.setMsgCurrentTcpTxtSenderStatus();
    }

// Msg Current TCP Sender Status.
    public String getMsgCurrentTcpTxtSenderStatus() {
        return this._msgCurrentTcpTxtSenderStatus;
    }

    private void setMsgCurrentTcpTxtSenderStatus() {


        // Same rules as the server mapping. The status must be non-null, and unmatched values keep
        // the previous message.
        if (this._currentTcpTxtSenderStatus.equals(SocketDto.STATUS_TCP_TXT_SENDER_STANDBY)) {
            this._msgCurrentTcpTxtSenderStatus = _msgTcpTxtSenderStandBy;
        } else if (this._currentTcpTxtSenderStatus.equals(SocketDto.STATUS_TCP_TXT_SENDER_ERROR)) {
            this._msgCurrentTcpTxtSenderStatus = _msgTcpTxtSenderError;
        } else if (this._currentTcpTxtSenderStatus.equals(STATUS_TCP_TXT_SENDER_MESSAGE_SENDING)) {
            this._msgCurrentTcpTxtSenderStatus = _msgTcpTxtSenderMessageSending;
        } else if (this._currentTcpTxtSenderStatus.equals(STATUS_TCP_TXT_SENDER_MESSAGE_SENT)) {
            this._msgCurrentTcpTxtSenderStatus = _msgTcpTxtSenderMessageSent;
        }
    }

// Current Socket Connection Check Status.
    public String getCurrentSocketCheckStatus() {
        return this._currentSocketCheckStatus;
    }

    // Set Current Socket Connection Check Status.
    // Also Sets Msg Status.
    public void setCurrentSocketCheckStatus (String currentSocketCheckStatus) {
        this._currentSocketCheckStatus = currentSocketCheckStatus;
        this.setMsgCurrentSocketCheckStatus();
    }

// Msg Current Socket Connection Check Status.
    public String getMsgCurrentSocketCheckStatus() {
        return this._msgCurrentSocketCheckStatus;
    }

    private void setMsgCurrentSocketCheckStatus() {


        // The STANDBY and OK codes are private constants, but matching is by value, so an equal
        // string passed in from outside still matches.
        if (this._currentSocketCheckStatus.equals(SocketDto.STATUS_SOCKET_CONNECTION_CHECK_STANDBY)) {
            this._msgCurrentSocketCheckStatus = _msgSocketCheckStandBy;
        } else if (this._currentSocketCheckStatus.equals(SocketDto.STATUS_SOCKET_CONNECTION_CHECK_OK)) {
            this._msgCurrentSocketCheckStatus = _msgSocketCheckOk;
        } else if (this._currentSocketCheckStatus.equals(SocketDto.STATUS_SOCKET_CONNECTION_CHECK_KO)) {
            this._msgCurrentSocketCheckStatus = _msgSocketCheckKo;
        }
    }

// Socket BINARY Status.

// Current BIN BINARY Server Status.
    public String getCurrentTcpBinServerStatus() {
        return this._currentTcpBinServerStatus;
    }

    // Set Current BIN BINARY Server Status.
    // Also Sets Msg Status.
    public void setCurrentTcpBinServerStatus (String currentTcpBinServerStatus) {
        this._currentTcpBinServerStatus = currentTcpBinServerStatus;
        this.setMsgCurrentTcpBinServerStatus();
    }

// Msg Current BIN BINARY Server Status.
    public String getMsgCurrentTcpBinServerStatus() {
        return this._msgCurrentTcpBinServerStatus;
    }

    private void setMsgCurrentTcpBinServerStatus() {

        // Same rules as the TXT server mapping. The status must be non-null, and unmatched values
        // keep the previous message.
        if (this._currentTcpBinServerStatus.equals(SocketDto.STATUS_TCP_BIN_SERVER_STANDBY)) {
            this._msgCurrentTcpBinServerStatus = _msgTcpBinServerStandBy;
        } else if (this._currentTcpBinServerStatus.equals(SocketDto.STATUS_TCP_BIN_SERVER_ERROR)) {
            this._msgCurrentTcpBinServerStatus = _msgTcpBinServerError;
        } else if (this._currentTcpBinServerStatus.equals(SocketDto.STATUS_TCP_BIN_SERVER_LISTENING)) {
            this._msgCurrentTcpBinServerStatus = _msgTcpBinServerListening;
        } else if (this._currentTcpBinServerStatus.equals(SocketDto.STATUS_TCP_BIN_SERVER_BINARY_ACCEPTED)) {
            this._msgCurrentTcpBinServerStatus = _msgTcpBinServerBinaryAccepted;
        } else if (this._currentTcpBinServerStatus.equals(SocketDto.STATUS_TCP_BIN_SERVER_CANCELLED)) {
            this._msgCurrentTcpBinServerStatus = _msgTcpBinServerCancelled;
        }
    }

    // Set Current BIN BIN SENDER Status.
    // Also Sets Msg Status.
    public void setCurrentTcpBinSenderStatus(String currentTcpBinSenderStatus) {
        this._currentTcpBinSenderStatus = currentTcpBinSenderStatus;
        this.setMsgCurrentTcpBinSenderStatus();
    }

    // Getter method for Current BIN BIN SENDER Status.
    public String getCurrentTcpBinSenderStatus() {
        return _currentTcpBinSenderStatus;
    }

    // Getter method for Msg Current BIN BINARY Sender Status.
    public String getMsgCurrentTcpBinSenderStatus() {
        return this._msgCurrentTcpBinSenderStatus;
    }

    private void setMsgCurrentTcpBinSenderStatus() {


        // Same rules as the TXT sender mapping. The status must be non-null, and unmatched values
        // keep the previous message.
        if (this._currentTcpBinSenderStatus.equals(SocketDto.STATUS_TCP_BIN_SENDER_STANDBY)) {
            this._msgCurrentTcpBinSenderStatus = _msgTcpBinSenderStandBy;
        } else if (this._currentTcpBinSenderStatus.equals(SocketDto.STATUS_TCP_BIN_SENDER_ERROR)) {
            this._msgCurrentTcpBinSenderStatus = _msgTcpBinSenderError;
        } else if (this._currentTcpBinSenderStatus.equals(STATUS_TCP_BIN_SENDER_MESSAGE_SENDING)) {
            this._msgCurrentTcpBinSenderStatus = _msgTcpBinSenderMessageSending;
        } else if (this._currentTcpBinSenderStatus.equals(STATUS_TCP_BIN_SENDER_MESSAGE_SENT)) {
            this._msgCurrentTcpBinSenderStatus = _msgTcpBinSenderMessageSent;
        }
    }

// Current UDP BINARY Server Status.
    public String getCurrentUdpBinServerStatus() {
        return this._currentUdpBinServerStatus;
    }

    // Set Current UDP BINARY Server Status.
    // Also Sets Msg Status.
    public void setCurrentUdpBinServerStatus(String currentUdpBinServerStatus) {
        this._currentUdpBinServerStatus = currentUdpBinServerStatus;
        this.setMsgCurrentUdpBinServerStatus();
    }

// Msg Current UDP BINARY Server Status.
    public String getMsgCurrentUdpBinServerStatus() {
        return this._msgCurrentUdpBinServerStatus;
    }

    private void setMsgCurrentUdpBinServerStatus() {

        // Same rules as the other mappings. The status must be non-null, and unmatched values keep
        // the previous message.
        if (this._currentUdpBinServerStatus.equals(SocketDto.STATUS_UDP_BIN_SERVER_STANDBY)) {
            this._msgCurrentUdpBinServerStatus = _msgUdpBinServerStandBy;
        } else if (this._currentUdpBinServerStatus.equals(SocketDto.STATUS_UDP_BIN_SERVER_ERROR)) {
            this._msgCurrentUdpBinServerStatus = _msgUdpBinServerError;
        } else if (this._currentUdpBinServerStatus.equals(SocketDto.STATUS_UDP_BIN_SERVER_INTERRUPTED)) {
            this._msgCurrentUdpBinServerStatus = _msgUdpBinServerInterrupted;
        } else if (this._currentUdpBinServerStatus.equals(SocketDto.STATUS_UDP_BIN_SERVER_LISTENING)) {
            this._msgCurrentUdpBinServerStatus = _msgUdpBinServerListening;
        } else if (this._currentUdpBinServerStatus.equals(SocketDto.STATUS_UDP_BIN_SERVER_BINARY_ACCEPTED)) {
            this._msgCurrentUdpBinServerStatus = _msgUdpBinServerBinaryAccepted;
        } else if (this._currentUdpBinServerStatus.equals(SocketDto.STATUS_UDP_BIN_SERVER_CANCELLED)) {
            this._msgCurrentUdpBinServerStatus = _msgUdpBinServerCancelled;
        }
    }

    // Set Current UDP BINARY Sender Status.
    // Also Sets Msg Status.
    public void setCurrentUdpBinSenderStatus(String currentUdpBinSenderStatus) {
        this._currentUdpBinSenderStatus = currentUdpBinSenderStatus;
        this.setMsgCurrentUdpBinSenderStatus();
    }

    // Getter method for Current UDP Sender Status.
    public String getCurrentUdpBinSenderStatus() {
        return _currentUdpBinSenderStatus;
    }

    // Getter method for Msg Current UDP BINARY Sender Status.
    public String getMsgCurrentUdpBinSenderStatus() {
        return this._msgCurrentUdpBinSenderStatus;
    }

    private void setMsgCurrentUdpBinSenderStatus() {


        // Same rules as the other mappings. The status must be non-null, and unmatched values keep
        // the previous message.
        if (this._currentUdpBinSenderStatus.equals(SocketDto.STATUS_UDP_BIN_SENDER_STANDBY)) {
            this._msgCurrentUdpBinSenderStatus = _msgUdpBinSenderStandBy;
        } else if (this._currentUdpBinSenderStatus.equals(SocketDto.STATUS_UDP_BIN_SENDER_ERROR)) {
            this._msgCurrentUdpBinSenderStatus = _msgUdpBinSenderError;
        } else if (this._currentUdpBinSenderStatus.equals(STATUS_UDP_BIN_SENDER_MESSAGE_SENDING)) {
            this._msgCurrentUdpBinSenderStatus = _msgUdpBinSenderMessageSending;
        } else if (this._currentUdpBinSenderStatus.equals(STATUS_UDP_BIN_SENDER_MESSAGE_SENT)) {
            this._msgCurrentUdpBinSenderStatus = _msgUdpBinSenderMessageSent;
        }
    }

    // SocketDto Dto Mode.
    public String getDtoMode() {
        return this._dtoMode;
    }

    public void setDtoMode(String dtoMode) {
        this._dtoMode = dtoMode;
    }

    // Selfie DTO.
    public SelfieDto getSelfieDto() {
        return this._selfieDto;
    }

    public void setSelfieDto(SelfieDto selfieDto) {
        this._selfieDto = selfieDto;
    }

    // Display rotation.
    public float getDisplayRotation() {
        // The Float field is unboxed on return. Before setDisplayRotation is called the field is
        // null, and this throws NullPointerException.
        return this._displayRotation;
    }

    /**
     * The float argument is boxed into the Float field, so once set it is never null.
     */
    public void setDisplayRotation(float displayRotation) {
        this._displayRotation = displayRotation;
    }

    // Thread Pool.
    public ObviRoThreadPool getObviRoThreadPool() {
        return this._obviRoThreadPool;
    }

    public void setObviRoThreadPool(ObviRoThreadPool obviRoThreadPool) {
        this._obviRoThreadPool = obviRoThreadPool;
    }

    // Binary Thread Pool.
    public ObviRoThreadPool getObviRoBinThreadPool() {
        return this._obviRoBinThreadPool;
    }

    public void setObviRoBinThreadPool(ObviRoThreadPool obviRoBinThreadPool) {
        this._obviRoBinThreadPool = obviRoBinThreadPool;
    }

// Status Messages.

    // SERVER TXT Messages.
    private static final String _msgTcpTxtServerStandBy = "TCP SERVER STAND-BY";

    private static final String _msgTcpTxtServerError = "TCP SERVER ERROR";
    private static final String _msgTcpTxtServerListening = "TCP SERVER LISTENING";
    private static final String _msgTcpTxtServerConnectionAccepted = "TCP INCOMING CONNECTION";
    private static final String _msgTcpTxtServerCancelled = "TCP SERVER CANCELLED";

    // CLIENT TXT Messages
    private static final String _msgTcpTxtClientStandBy = "TCP CLIENT STAND-BY";
    private static final String _msgTcpTxtClientError = "TCP CLIENT ERROR";
    private static final String _msgTcpTxtClientConnecting = "TCP CLIENT CONNECTING";
    private static final String _msgTcpTxtClientConnection = "TCP CLIENT CONNECTION";
    private static final String _msgTcpTxtClientConnected = "TCP CLIENT CONNECTED";
    private static final String _msgTcpTxtClientDisConnected = "TCP CLIENT DISCONNECTED";

    // SOCKET CHECK Messages.
    private static final String _msgSocketCheckStandBy = "SOCKET CHECK STAND-BY";
    private static final String _msgSocketCheckOk = "SOCKET CHECK OK";
    private static final String _msgSocketCheckKo = "SOCKET CHECK KO";

    // LISTENER Messages.
    private static final String _msgTcpTxtListenerStandBy = "TCP LISTENER STAND-BY";
    private static final String _msgTcpTxtListenerError = "TCP LISTENER ERROR";
    private static final String _msgTcpTxtListenerRunning = "TCP LISTENER RUNNING";
    private static final String _msgTcpTxtListenerCancelled = "TCP LISTENER CANCELLED";
    private static final String _msgTcpTxtListenerMessageIncoming = "TCP LISTENER MSG INCOMING";

    // SENDER Messages.
    private static final String _msgTcpTxtSenderStandBy = "TCP SENDER STAND-BY";
    private static final String _msgTcpTxtSenderError = "TCP SENDER ERROR";
    private static final String _msgTcpTxtSenderMessageSending = "TCP SENDER SENDING";
    private static final String _msgTcpTxtSenderMessageSent = "TCP SENDER SENT";

    // BINARY BIN SERVER Messages.
    private static final String _msgTcpBinServerStandBy = "BIN SERVER STAND-BY";
    private static final String _msgTcpBinServerListening = "BIN SERVER LISTENING";
    private static final String _msgTcpBinServerError = "BIN SERVER ERROR";
    private static final String _msgTcpBinServerBinaryAccepted = "BIN BINARY ACCEPTED";
    private static final String _msgTcpBinServerCancelled = "BIN SERVER CANCELLED";

    // BIN SENDER Messages.
    private static final String _msgTcpBinSenderStandBy = "BIN SENDER STAND-BY";
    private static final String _msgTcpBinSenderError = "BIN SENDER ERROR";
    private static final String _msgTcpBinSenderMessageSending = "BIN SENDER SENDING";
    private static final String _msgTcpBinSenderMessageSent = "BIN SENDER SENT";

    // BINARY UDP SERVER Messages.
    private static final String _msgUdpBinServerStandBy = "UDP SERVER STAND-BY";
    private static final String _msgUdpBinServerListening = "UDP SERVER LISTENING";
    private static final String _msgUdpBinServerError = "UDP SERVER ERROR";
    private static final String _msgUdpBinServerInterrupted = "BIN SERVER NO STREAM";
    private static final String _msgUdpBinServerBinaryAccepted = "UDP BINARY ACCEPTED";
    private static final String _msgUdpBinServerCancelled = "UDP SERVER CANCELLED";

    // UDP SENDER Messages.
    private static final String _msgUdpBinSenderStandBy = "UDP SENDER STAND-BY";
    private static final String _msgUdpBinSenderError = "UDP SENDER ERROR";
    private static final String _msgUdpBinSenderMessageSending = "UDP SENDER SENDING";
    private static final String _msgUdpBinSenderMessageSent = "UDP SENDER SENT";

}
