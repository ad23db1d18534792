package org.obviro.sockets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsListener;
import org.obviro.events.SocketEventsProducer;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: the binary servers receive on 127.0.0.1 what the binary senders send, and MsgParser
 * reads back what it writes.
 */
@RunWith(RobolectricTestRunner.class)
public class BinSocketsTest {

    private final List<SocketEvents> _events = new ArrayList<SocketEvents>();
    private final byte[] _payload = new byte[3000];

    public BinSocketsTest() {
        for (int i = 0; i < _payload.length; i++) {
            _payload[i] = (byte) (i * 7 + 1);
        }
    }

    @After
    public void clear() {
        SocketEventsProducer.removeSocketEventsListeners();
    }

    private void listen(String type) {
        SocketEventsProducer.addSocketEventsListener(new SocketEventsListener(type) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                _events.add(socketEvents);
            }
        });
    }

    /** Idles the main looper (AsyncTask progress and results) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean fired(String event) {
        for (SocketEvents e : _events) {
            if (event.equals(e.getSocketEvent())) {
                return true;
            }
        }
        return false;
    }

    private String acceptedData() {
        for (SocketEvents e : _events) {
            if (SocketEvents.SOCKET_EVENT_BIN_SERVER_CONNECTION_ACCEPTED.equals(e.getSocketEvent())) {
                return e.getSocketDto().getBinaryData();
            }
        }
        return null;
    }

    private SocketDto senderDto(int port) {
        SocketDto sender = new SocketDto();
        sender.setServerHost("127.0.0.1");
        sender.setBinaryPort(port);
        sender.setBinaryStreamBuffer(1024);
        sender.setBinaryBytes(_payload);
        return sender;
    }

    @Test
    public void tcpBinServerReceivesWhatTcpBinSenderSends() throws Exception {
        listen(SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER);
        listen(SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER);
        final SocketDto server = new SocketDto();
        server.setBinaryPort(0);
        server.setBinaryStreamBuffer(1024);
        TcpBinServer tcpBinServer = new TcpBinServer();
        tcpBinServer.executeBinServer(server);
        try {
            await(() -> fired(SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING));

            new TcpBinSender(senderDto(server.getTcpBinServerSocket().getLocalPort())).executeBinSender();
            await(() -> acceptedData() != null && fired(SocketEvents.SOCKET_EVENT_BIN_SENDER_BINARY_SENT));
            assertArrayEquals(_payload, Base64.decode(acceptedData(), Base64.DEFAULT));
        } finally {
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
        server.setBinaryStreamBuffer(65000);
        UdpBinServer udpBinServer = new UdpBinServer();
        udpBinServer.executeUdpBinServer(server);
        try {
            await(() -> fired(SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING));

            new UdpBinSender(senderDto(server.getUdpBinServerSocket().getLocalPort())).executeBinSender();
            await(() -> acceptedData() != null && fired(SocketEvents.SOCKET_EVENT_BIN_SENDER_BINARY_SENT));
            assertArrayEquals(_payload, Base64.decode(acceptedData(), Base64.DEFAULT));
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

        assertEquals(message, MsgParser.getParsedTxtMessage(MsgParser.createTxtMessage(message)));
    }
}
