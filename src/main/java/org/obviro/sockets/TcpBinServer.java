/*
 * Runs a TCP server on the DTO's binary port that takes clients one at a time, reads each client's
 * stream to its end and hands the bytes, Base64-encoded, to socket event listeners. BinServerTask
 * does the socket work off the main thread. It publishes progress that the binServerTask_ methods
 * turn into events on the main thread, and both threads share the SocketDto. cancelBinServer
 * closes the server socket to end the loop, which leads to onCancelled and STANDBY. Any other end
 * of the loop reaches onPostExecute and an ERROR event.
 */
package org.obviro.sockets;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsProducer;
import org.obviro.utils.ObviRoComponentsUtils;

public class TcpBinServer {

    private static final String LOG_TAG = "TcpBinServer";

    private BinServerTask _binServerTask;

    public TcpBinServer() {
        Log.i(LOG_TAG, "TcpBinServer: ***");
    }

    public void executeBinServer(SocketDto socketDto) {
        executeBinServerTask(socketDto);
    }

    public void cancelBinServer() {
        cancelBinServerTask();
    }

    @SuppressWarnings("unchecked")
    private void executeBinServerTask(SocketDto socketDto) {
        _binServerTask = new BinServerTask();
        // From HONEYCOMB on, execute runs AsyncTasks one by one on a serial queue, where this
        // endless accept loop would hold back all the others; the thread pool executor avoids
        // that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _binServerTask.execute(socketDto);
        } else {
            _binServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, socketDto);
        }
    }

    private void cancelBinServerTask() {
        if (_binServerTask != null) {
            // Once cancelled, the task ends in onCancelled instead of onPostExecute, so a shutdown
            // leaves the DTO in STANDBY and sends no ERROR event.
            _binServerTask.cancel(true);
            // accept() does not end on an interrupt: closing the server socket ends it.
            ObviRoComponentsUtils.closeQuietly(_binServerTask.binarySocket);
        }
    }

    /**
     * Each progress carries the DTO, the status and the data it was published with, as the next
     * client may be read before the main thread handles it.
     */
    private class BinServerTask extends AsyncTask<SocketDto, Object, SocketDto> {

        /**
         * Volatile because the worker thread sets it and cancelBinServerTask reads it on the
         * calling thread; it stays null until the bind succeeds.
         */
        private volatile ServerSocket binarySocket;

        @Override
        protected SocketDto doInBackground(SocketDto... arg0) {
            SocketDto socketDto = arg0[0];
            int binaryPort = socketDto.getBinaryPort();
            try {
                binarySocket = new ServerSocket(binaryPort);
                socketDto.setTcpBinServerSocket(binarySocket);
            } catch (IOException e) {
                socketDto.setCurrentTcpBinServerStatus(SocketDto.STATUS_TCP_BIN_SERVER_ERROR);
                return (socketDto);
            }
            socketDto.setCurrentTcpBinServerStatus(SocketDto.STATUS_TCP_BIN_SERVER_LISTENING);
            socketDto.setClientId("ObviRoServerSocket");
            publishProgress(socketDto, SocketDto.STATUS_TCP_BIN_SERVER_LISTENING, null);
            while (!isCancelled()) {
                try {
                    // The next client is accepted only after this one's stream ends, so clients
                    // are served one at a time.
                    Socket clientSocket = binarySocket.accept();
                    socketDto.setTcpBinClientSocket(clientSocket);
                    int streamBuffer = socketDto.getBinaryStreamBuffer();
                    ByteArrayOutputStream streamBinaryData = new ByteArrayOutputStream();
                    InputStream clientData = socketDto.getTcpBinClientSocketInputStream();
                    // An exception while reading one client is caught here, so that client's data
                    // is dropped and the loop goes back to accept.
                    try {
                        byte[] bytesBinaryData = new byte[streamBuffer];
                        int dataSize = 0;
                        boolean gotData = false;
                        // Ends when read returns -1 as the client closes its side. With a
                        // 1024-byte buffer and a 2500-byte upload, reads of 1024, 1024 and 452
                        // bytes are gathered. A zero buffer size makes read return 0 at once, so
                        // nothing is gathered.
                        while ((dataSize = clientData.read(bytesBinaryData)) > 0) {
                            streamBinaryData.write(bytesBinaryData, 0,
                                    dataSize);
                            gotData = true;
                        }
                        // A client that sends nothing before closing produces no progress.
                        if (gotData) {
                            String binaryDataBase64 = Base64.encodeToString(
                                    streamBinaryData.toByteArray(),
                                    Base64.DEFAULT);
                            streamBinaryData.flush();
                            streamBinaryData.close();
                            socketDto
                                    .setCurrentTcpBinServerStatus(SocketDto.STATUS_TCP_BIN_SERVER_BINARY_ACCEPTED);
                            publishProgress(socketDto, SocketDto.STATUS_TCP_BIN_SERVER_BINARY_ACCEPTED, binaryDataBase64);
                        }
                    } catch (Exception e) {
                    }

                } catch (IOException e) {
                    // Closing the server socket on cancel also lands here, since accept then
                    // throws.
                    socketDto
                            .setCurrentTcpBinServerStatus(SocketDto.STATUS_TCP_BIN_SERVER_ERROR);
                    return (socketDto);
                }

            }
            // Reached when the cancel flag is found between clients; onCancelled then runs, not
            // onPostExecute.
            socketDto.setCurrentTcpBinServerStatus(SocketDto.STATUS_TCP_BIN_SERVER_ERROR);
            return (socketDto);
        }

        @Override
        protected void onCancelled(SocketDto result) {
            binServerTask_onCancelled(result);
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            SocketDto socketDto = (SocketDto) progress[0];
            binServerTask_onProgressUpdate(socketDto, (String) progress[1], (String) progress[2]);
        }

        @Override
        protected void onPostExecute(SocketDto result) {
            binServerTask_onPostExecute(result);
        }

    }

    /**
     * Releases the server socket, forgets the task and leaves the DTO in STANDBY without telling
     * listeners.
     */
    protected void binServerTask_onCancelled(SocketDto socketDto) {
        if (socketDto != null) {
            try {
                socketDto.unSetTcpBinServerSocket();
            } catch (IOException e) {
            }
            _binServerTask = null;
            socketDto
                    .setCurrentTcpBinServerStatus(SocketDto.STATUS_TCP_BIN_SERVER_STANDBY);
        }
    }

    /**
     * binaryData is null for LISTENING and is set on the DTO only for BINARY_ACCEPTED, before
     * listeners are told.
     */
    protected void binServerTask_onProgressUpdate(SocketDto socketDto, String binServerStatus, String binaryData) {
        if (binServerStatus.equals(SocketDto.STATUS_TCP_BIN_SERVER_LISTENING)) {
            SocketEvents.notifySocketEventsListeners(socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING);
        } else if (binServerStatus.equals(SocketDto.STATUS_TCP_BIN_SERVER_BINARY_ACCEPTED)) {
            socketDto.setBinaryData(binaryData);
            SocketEvents.notifySocketEventsListeners(socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_BIN_SERVER_CONNECTION_ACCEPTED);
        }

    }

    protected void binServerTask_onPostExecute(SocketDto socketDto) {
        // The task has ended on an error: its server socket is let go.
        try {
            socketDto.unSetTcpBinServerSocket();
        } catch (IOException e) {
        }
        SocketEvents socketEvents = new SocketEvents();
        socketEvents.setSocketEventType(SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER);
        socketEvents.setSocketEvent(SocketEvents.SOCKET_EVENT_BIN_SERVER_ERROR);
        socketEvents.setSocketDto(socketDto);
        SocketEventsProducer.notifySocketEventsListeners(socketEvents);
    }

}
