/*
 * Runs the socket classes over the loopback interface under Robolectric and checks what their
 * events carry. Each test registers listeners with listen, which append every fired event to
 * _events and copy the payload or CTN at the moment the event fires. Servers bind port 0, and the
 * test reads the bound port from the DTO only after the LISTENING event. Socket results reach
 * listeners only while the main looper is idled, so tests wait with await, and clear removes all
 * listeners after each test. One test covers MsgParser alone.
 */
package org.obviro.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.components.ObviRoThreadPool;
import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsListener;
import org.obviro.events.SocketEventsProducer;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary servers receive on 127.0.0.1 what the binary senders send, and MsgParser
 * reads back what it writes; the socket tasks report each step once, with its own data.
 */
@RunWith(RobolectricTestRunner.class)
public class BinSocketsTest {

    /**
     * Every event from every registered listener, in firing order; fired and events read names
     * from this list, so duplicates count.
     */
    private final List<SocketEvents> _events = new ArrayList<SocketEvents>();
    /** What each event carried when it fired: binary data of an accepted binary, CTN of a line. */
    private final List<String> _accepted = new ArrayList<String>();
    /**
     * CTN value of each incoming text line, taken from the parsed message when its event fired.
     */
    private final List<String> _incoming = new ArrayList<String>();
    /**
     * 3000 bytes is more than the 1024-byte stream buffer the TCP server and the senders use, so a
     * payload does not fit in one buffer.
     */
    private final byte[] _payload = new byte[3000];
    private final byte[] _other = new byte[3000];

    public BinSocketsTest() {
        // Fills the two payloads differently so the server's two results can be told apart: byte 0
        // is 1 in _payload and 0 in _other, byte 1 is 8 and 3.
        for (int i = 0; i < _payload.length; i++) {
            _payload[i] = (byte) (i * 7 + 1);
            _other[i] = (byte) (i * 3);
        }
    }

    @After
    public void clear() {
        // The producer is called statically, so without this, listeners from an earlier test stay
        // registered and receive later tests' events.
        SocketEventsProducer.removeSocketEventsListeners();
    }

    private void listen(String type) {
        SocketEventsProducer.addSocketEventsListener(new SocketEventsListener(type) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                _events.add(socketEvents);
                // The DTO is read here rather than at assert time, so each entry holds what that
                // event carried even if the DTO changes afterwards.
                if (SocketEvents.SOCKET_EVENT_BIN_SERVER_CONNECTION_ACCEPTED.equals(socketEvents.getSocketEvent())) {
                    _accepted.add(socketEvents.getSocketDto().getBinaryData());
                } else if (SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_MESSAGE_INCOMING.equals(socketEvents.getSocketEvent())) {
                    _incoming.add(socketEvents.getSocketDto().getIncomingParsedSocketMessage().get(MsgParser.KEY_CTN_TYPE));
                }
            }
        });
    }

    /** Idles the main looper (AsyncTask progress and results) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives the condition ten seconds of wall time; the check comes before the first idle, so
        // a condition that already holds returns at once.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Sleeping lets the socket threads make progress before the looper delivers what they
            // posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean fired(String event) {
        // Looks the name up among all recorded events, whatever their type.
        return events(null).contains(event);
    }

    /** The events fired, of one type (null: all). */
    private List<String> events(String type) {
        List<String> events = new ArrayList<String>();
        for (SocketEvents e : _events) {
            // A null type keeps every event; names come back in firing order with duplicates kept.
            if (type == null || type.equals(e.getSocketEventType())) {
                events.add(e.getSocketEvent());
            }
        }
        return events;
    }

    private SocketDto senderDto(int port, byte[] bytes) {
        SocketDto sender = new SocketDto();
        sender.setServerHost("127.0.0.1");
        sender.setBinaryPort(port);
        // Loopback target and a 1024-byte buffer for every sender, so only the port and the bytes
        // differ.
        sender.setBinaryStreamBuffer(1024);
        sender.setBinaryBytes(bytes);
        return sender;
    }

    /** Both payloads were accepted, each with its own data, though both came before either was handled. */
    private void assertBothAccepted() throws Exception {
        // Waits before idling so both payloads have arrived before either event is delivered,
        // which is the case the docstring names.
        Thread.sleep(500);
        await(() -> _accepted.size() == 2 && events(SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER).size() == 2);
        // Compared as sets, since arrival order is not fixed; the event's binary data is matched
        // against Base64 with DEFAULT flags.
        assertEquals(new HashSet<String>(Arrays.asList(Base64.encodeToString(_payload, Base64.DEFAULT),
                Base64.encodeToString(_other, Base64.DEFAULT))), new HashSet<String>(_accepted));
        // Each sender must report BINARY_SENT exactly once and no other event of its type.
        assertEquals(Arrays.asList(SocketEvents.SOCKET_EVENT_BIN_SENDER_BINARY_SENT, SocketEvents.SOCKET_EVENT_BIN_SENDER_BINARY_SENT),
                events(SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER));
    }

    @Test
    public void tcpBinServerReceivesWhatTcpBinSenderSends() throws Exception {
        listen(SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER);
        listen(SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER);
        final SocketDto server = new SocketDto();
        // Port 0 lets the system pick a free port; the bound port is read from the DTO's server
        // socket once LISTENING has fired.
        server.setBinaryPort(0);
        server.setBinaryStreamBuffer(1024);
        TcpBinServer tcpBinServer = new TcpBinServer();
        tcpBinServer.executeBinServer(server);
        try {
            await(() -> fired(SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING));

            // The two senders start back to back, so both connections can be pending at the server
            // at once.
            new TcpBinSender(senderDto(server.getTcpBinServerSocket().getLocalPort(), _payload)).executeBinSender();
            new TcpBinSender(senderDto(server.getTcpBinServerSocket().getLocalPort(), _other)).executeBinSender();
            assertBothAccepted();
        } finally {
            // Cancelling and unsetting the socket in finally frees the port even when an assertion
            // fails.
            tcpBinServer.cancelBinServer();
            server.unSetTcpBinServerSocket();
        }
    }

    @Test
    public void udpBinServerReceivesWhatUdpBinSenderSends() throws Exception {
        listen(SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER);
        listen(SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER);
        final SocketDto server = new SocketDto();
        server.setServerHost("127.0.0.1");
        server.setBinaryPort(0);
        server.setUdpSocketTimeOut(10000);
        // The 65000-byte buffer is larger than a 3000-byte payload; the 10000 ms timeout equals
        // await's limit.
        server.setBinaryStreamBuffer(65000);
        UdpBinServer udpBinServer = new UdpBinServer();
        udpBinServer.executeUdpBinServer(server);
        try {
            await(() -> fired(SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING));

            new UdpBinSender(senderDto(server.getUdpBinServerSocket().getLocalPort(), _payload)).executeBinSender();
            new UdpBinSender(senderDto(server.getUdpBinServerSocket().getLocalPort(), _other)).executeBinSender();
            assertBothAccepted();
        } finally {
            udpBinServer.cancelBinServer();
            server.unSetUdpBinServerSocket();
        }
    }

    @Test
    public void msgParserReadsBackWhatItWrites() {
        HashMap<String, String> message = new HashMap<String, String>();
        message.put(MsgParser.KEY_MESSAGE_TYPE, MsgParser.TYPE_MESSAGE_DROID_CHECK);
        message.put(MsgParser.KEY_RECORD, "RECON");
        message.put(MsgParser.KEY_PITCH, "-0.1234");
        message.put(MsgParser.KEY_CLIENT_ID, "ObviRoClientSocket");

        // Round trip: the text createTxtMessage builds must parse back to an equal map, including
        // a negative decimal value.
        assertEquals(message, MsgParser.getParsedTxtMessage(MsgParser.createTxtMessage(message)));

        // an empty part, or a key without a value, is skipped
        assertEquals(new HashMap<String, String>(), MsgParser.getParsedTxtMessage(""));
        HashMap<String, String> access = new HashMap<String, String>();
        access.put(MsgParser.KEY_MESSAGE_TYPE, MsgParser.TYPE_MESSAGE_CONNECTION);
        access.put(MsgParser.KEY_CTN_TYPE, MsgParser.TYPE_CTN_ACCESS);
        // Parses to two entries: the empty part between the two bars and CTID, which has no value,
        // are both dropped.
        assertEquals(access, MsgParser.getParsedTxtMessage("MT=C||CTN=ACCESS|CTID="));
    }

    /**
     * The text listener gives each line its own event, however fast they come, and says it was
     * cancelled.
     */
    @Test
    public void txtListenerGivesEachLineItsEventAndSaysCancelled() throws Exception {
        listen(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_CLIENT);
        listen(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER);
        // A plain ServerSocket plays the peer so the test can write raw lines to the client;
        // try-with-resources closes it at the end.
        try (ServerSocket server = new ServerSocket(0)) {
            SocketDto client = new SocketDto();
            client.setServerHost("127.0.0.1");
            client.setServerPort(server.getLocalPort());
            client.setSocketInterval(100);
            client.setSocketTimeOut(10000);
            client.setObviRoThreadPool(new ObviRoThreadPool());
            new TcpTxtClient(client).executeTcpTxtClient();
            // Returns the client's connection; the connection event is still awaited separately,
            // since it is delivered only while await idles the looper.
            Socket peer = server.accept();
            await(() -> fired(SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_CONNECTION));

            // The listener is set only after the connection event.
            client.setTcpTxtListener();
            // Both lines go out in one write, so they can arrive together; each must still give
            // its own event, GRANTED then KALIVE.
            peer.getOutputStream().write("MT=C|CTN=GRANTED\nMT=C|CTN=KALIVE\n".getBytes("UTF-8"));
            // Lets both lines be read before any event is delivered.
            Thread.sleep(500);
            await(() -> _incoming.size() == 2);
            assertEquals(Arrays.asList(MsgParser.TYPE_CTN_GRANTED, MsgParser.TYPE_CTN_KEEPALIVE), _incoming);

            client.unSetTcpTxtListener();
            peer.close();
            await(() -> fired(SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_CANCELLED));
            // The full listener sequence: standby, running, one event per line, cancelled.
            assertEquals(Arrays.asList(SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_STANDBY, SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_RUNNING,
                    SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_MESSAGE_INCOMING, SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_MESSAGE_INCOMING,
                    SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_CANCELLED), events(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER));
            // RUNNING fires once across all recorded types, not once per line.
            assertEquals(1, Collections.frequency(events(null), SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_RUNNING));
        }
    }

    /** A cancelled server stops waiting for a client and closes its socket. */
    @Test
    public void cancelledServersCloseTheirSockets() throws Exception {
        listen(SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SERVER);
        listen(SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER);
        SocketDto txt = new SocketDto();
        // Both servers bind port 0, so they cannot collide with each other or with other tests.
        txt.setServerPort(0);
        txt.setObviRoThreadPool(new ObviRoThreadPool());
        TcpTxtServer tcpTxtServer = new TcpTxtServer();
        tcpTxtServer.executeTcpTxtServer(txt);
        SocketDto bin = new SocketDto();
        bin.setBinaryPort(0);
        TcpBinServer tcpBinServer = new TcpBinServer();
        tcpBinServer.executeBinServer(bin);
        // Cancelling only after both LISTENING events means each server is already waiting for a
        // client when cancelled.
        await(() -> fired(SocketEvents.SOCKET_EVENT_TCP_TXT_SERVER_LISTENING) && fired(SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING));

        tcpTxtServer.cancelTcpTxtServer();
        tcpBinServer.cancelBinServer();
        // Passes only once each server has set its DTO's socket back to null after being
        // cancelled.
        await(() -> txt.getTcpTxtServerSocket() == null && bin.getTcpBinServerSocket() == null);
    }
}
