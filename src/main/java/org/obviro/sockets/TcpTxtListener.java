/*
 * Reads text lines from the client socket held in the DTO on a background task, parses each with
 * MsgParser and passes the result to socket event listeners. The constructor puts the DTO in
 * STANDBY and notifies at once. executeTcpTxtListener starts TcpTxtListenerTask, which publishes
 * RUNNING and then one MESSAGE_INCOMING per line; the main thread turns these into events. The DTO
 * must already hold the connected socket's reader before the task starts. End of stream or a read
 * error ends with an ERROR event, while a cancel ends with a CANCELLED event from onCancelled.
 */
package org.obviro.sockets;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;

public class TcpTxtListener {
    private static final String LOG_TAG = "TcpTxtListener";

    private SocketDto _socketDto;
    /**
     * Unlike the client and sender fields, this one is per instance, so each listener cancels only
     * its own task.
     */
    private TcpTxtListenerTask _tcpTxtListenerTask;

    public TcpTxtListener(SocketDto socketDto) {
        _socketDto = socketDto;
        _socketDto
                .setCurrentTcpTxtListenerStatus(SocketDto.STATUS_TCP_TXT_LISTENER_STANDBY);
        SocketEvents.notifySocketEventsListeners(_socketDto,
                SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER, SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_STANDBY);

        Log.i(LOG_TAG, "TcpTxtListener: ***");
    }

    public void executeTcpTxtListener() {
        executeTcpTxtListenerTask();
    }

    public void cancelTcpTxtListener() {
        cancelTcpTxtListenerTask();
    }

    /**
     * Each progress carries the DTO, the status and the parsed line it was published with, as the
     * reader may go on to the next line before the main thread handles it.
     */
    class TcpTxtListenerTask extends
            AsyncTask<SocketDto, Object, SocketDto> {

        @Override
        protected SocketDto doInBackground(SocketDto... socketDto) {
            SocketDto _socketDto = socketDto[0];

            // Taken once at the start and used for the whole loop, so a socket set on the DTO
            // later is not seen by this task.
            BufferedReader socketBufferedReader = _socketDto
                    .getTcpTxtClientSocketBufferedReader();

            _socketDto
                    .setCurrentTcpTxtListenerStatus(SocketDto.STATUS_TCP_TXT_LISTENER_RUNNING);
            publishProgress(_socketDto, SocketDto.STATUS_TCP_TXT_LISTENER_RUNNING, null);

            while (!isCancelled()) {
                String inputMessage = new String();
                try {

                    // Blocks until a full line arrives; the line ending is stripped, and null
                    // means the peer closed the stream.
                    inputMessage = socketBufferedReader.readLine();

                    if (inputMessage != null) {

                        _socketDto
                                .setCurrentTcpTxtListenerStatus(SocketDto.STATUS_TCP_TXT_LISTENER_MESSAGE_INCOMING);
                        // Parsing runs here on the worker thread, so the main thread only receives
                        // the finished map.
                        publishProgress(_socketDto, SocketDto.STATUS_TCP_TXT_LISTENER_MESSAGE_INCOMING, MsgParser
                                .getParsedTxtMessage(inputMessage));
                        Log.i("SocketDto", "CLIENT CONNECTION STEP 007 ***");
                    } else {
                        // End of stream is treated as an error, not a normal close, so listeners
                        // get ERROR when the server hangs up.
                        _socketDto
                                .setCurrentTcpTxtListenerStatus(SocketDto.STATUS_TCP_TXT_LISTENER_ERROR);
                        Log.i("SocketDto",
                                "CLIENT CONNECTION STEP 007 ERROR ***");
                        return (_socketDto);
                    }

                } catch (IOException e) {
                    _socketDto
                            .setCurrentTcpTxtListenerStatus(SocketDto.STATUS_TCP_TXT_LISTENER_ERROR);
                    Log.i("SocketDto",
                            "CLIENT CONNECTION STEP 007 ERROR *** "
                                    + e.getMessage());
                    return (_socketDto);
                }

            }
            // Reached only when the cancel flag is seen between lines; because the task is
            // cancelled, onCancelled runs next and sends the CANCELLED event.
            _socketDto
                    .setCurrentTcpTxtListenerStatus(SocketDto.STATUS_TCP_TXT_LISTENER_CANCELLED);
            return (_socketDto);
        }

        @Override
        protected void onCancelled(SocketDto result) {
            tcpTxtListenerTask_onCancelled(result);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(Object... progress) {
            SocketDto socketDto = (SocketDto) progress[0];
            // progress[2] is null for the RUNNING update; the cast of null is allowed, and the map
            // is used only for MESSAGE_INCOMING.
            tcpTxtListenerTask_onProgressUpdate(socketDto, (String) progress[1],
                    (HashMap<String, String>) progress[2]);
        }

        @Override
        protected void onPostExecute(SocketDto result) {
            tcpTxtListenerTask_onPostExecute(result);
        }

    }

    @SuppressWarnings("unchecked")
    private void executeTcpTxtListenerTask() {
        _tcpTxtListenerTask = new TcpTxtListenerTask();
        // From HONEYCOMB on, execute would queue the task serially behind other AsyncTasks, so the
        // DTO's pool is used instead for this blocking read loop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _tcpTxtListenerTask.execute(_socketDto);
        } else {
            _tcpTxtListenerTask.executeOnExecutor(
                    _socketDto.getObviRoThreadPool(), _socketDto);
        }
    }

    private void cancelTcpTxtListenerTask() {
        if (_tcpTxtListenerTask != null) {
            // The loop checks the cancel flag only between lines, so the task ends once readLine
            // returns.
            _tcpTxtListenerTask.cancel(true);
        }
    }


    /**
     * Runs on the main thread after a cancel, whichever way doInBackground returned, so a read
     * error that races with a cancel still ends in CANCELLED.
     */
    protected void tcpTxtListenerTask_onCancelled(SocketDto socketDto) {
        if (socketDto != null) {
            socketDto
                    .setCurrentTcpTxtListenerStatus(SocketDto.STATUS_TCP_TXT_LISTENER_CANCELLED);
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER, SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_CANCELLED);
            _tcpTxtListenerTask = null;
        }
    }

    private void tcpTxtListenerTask_onProgressUpdate(SocketDto socketDto, String status,
            HashMap<String, String> incomingParsedSocketMessage) {
        if (status.equals(SocketDto.STATUS_TCP_TXT_LISTENER_STANDBY)) {
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER, SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_STANDBY);

        } else if (status
                .equals(SocketDto.STATUS_TCP_TXT_LISTENER_MESSAGE_INCOMING)) {
            socketDto.setIncomingParsedSocketMessage(incomingParsedSocketMessage);
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER,
                    SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_MESSAGE_INCOMING);

        } else if (status.equals(SocketDto.STATUS_TCP_TXT_LISTENER_RUNNING)) {
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER, SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_RUNNING);
        }
    }

    /**
     * doInBackground ends uncancelled only with ERROR, so that is the one status acted on here.
     */
    protected void tcpTxtListenerTask_onPostExecute(SocketDto socketDto) {
        String status = socketDto.getCurrentTcpTxtListenerStatus();
        if (status.equals(SocketDto.STATUS_TCP_TXT_LISTENER_ERROR)) {
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_LISTENER, SocketEvents.SOCKET_EVENT_TCP_TXT_LISTENER_ERROR);

        }
    }
}
