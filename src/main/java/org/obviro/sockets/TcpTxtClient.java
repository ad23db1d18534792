/*
 * Connects a TCP text client to the DTO's server host and port on a background task and reports
 * each step to socket event listeners. The constructor puts the DTO in STANDBY and notifies at
 * once. executeTcpTxtClient then runs TcpTxtClientTask on the DTO's thread pool. The task
 * publishes CONNECTING and, when a socket is made and stored in the DTO, CONNECTION. A failed
 * attempt ends with an ERROR event, after which the DTO is marked DISCONNECTED; a cancel marks it
 * DISCONNECTED with no event.
 */
package org.obviro.sockets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.utils.ObviRoComponentsUtils;

public class TcpTxtClient {

    private static final String LOG_TAG = "TcpTxtClient";
    /**
     * Static, so it is shared by every TcpTxtClient: it holds the task from the latest execute
     * call of any instance, and cancelTcpTxtClient cancels that one.
     */
    private static TcpTxtClientTask _tcpTxtClientTask;

    private SocketDto _socketDto;

    public TcpTxtClient(SocketDto socketDto) {
        _socketDto = socketDto;
        _socketDto
                .setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_STANDBY);
        SocketEvents.notifySocketEventsListeners(_socketDto,
                SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_CLIENT, SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_STANDBY);
        Log.i(LOG_TAG, "TcpTxtClient: ***");
    }

    public void executeTcpTxtClient() {
        executeTcpTxtClientTask(_socketDto);
    }

    public void cancelTcpTxtClient() {
        cancelTcpTxtClientTask();
    }

    private void executeTcpTxtClientTask(SocketDto socketDto) {
        _tcpTxtClientTask = new TcpTxtClientTask();
        _tcpTxtClientTask.executeOnExecutor(
                socketDto.getObviRoThreadPool(), socketDto);

    }

    private void cancelTcpTxtClientTask() {
        if (_tcpTxtClientTask != null) {
            // Once cancelled, the result goes to onCancelled instead of onPostExecute, so a failed
            // attempt then sends no ERROR event. The interrupt also ends the wait after a failed
            // connect early.
            _tcpTxtClientTask.cancel(true);
        }
    }

    /**
     * Each progress carries the DTO and the status it was published with, as the connection may
     * be made before the main thread handles the CONNECTING one.
     */
    private static class TcpTxtClientTask extends
            AsyncTask<SocketDto, Object, SocketDto> {

        @Override
        protected SocketDto doInBackground(SocketDto... socketDto) {
            SocketDto _socketDto = socketDto[0];

            String serverHost = _socketDto.getServerHost();
            int serverPort = _socketDto.getServerPort();
            int socketInterval = _socketDto.getSocketInterval();
            String clientId = _socketDto.getClientId();

            Log.i(LOG_TAG, "CLIENT CONNECTION STEP 002 ***");
            _socketDto
                    .setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTING);
            publishProgress(_socketDto, SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTING);

            // A null result is taken as a failed connection.
            Socket clientSocket = ObviRoComponentsUtils.setSocketConnection(
                    serverHost, serverPort);

            if (clientSocket != null) {
                try {
                    // Storing the socket in the DTO can throw IOException; in that case no
                    // CONNECTION progress is published and the status becomes ERROR.
                    _socketDto.setTcpTxtClientSocket(clientSocket);
                    _socketDto
                            .setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTION);
                    Log.i(LOG_TAG, "CLIENT CONNECTION STEP 003 ***");
                    publishProgress(_socketDto, SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTION);

                } catch (IOException e) {
                    _socketDto
                            .setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_ERROR);
                    Log.i(LOG_TAG,
                            "CLIENT CONNECTION STEP 002 EXCEPTION *** "
                                    + e.getMessage());
                }
            } else {
                _socketDto
                        .setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_ERROR);
                Log.i(LOG_TAG,
                        "CLIENT CONNECTION STEP 002 STATUS_TCP_TXT_CLIENT_ERROR ***");

                try {
                    // After a failed connect the task waits socketInterval milliseconds before
                    // returning, so the ERROR event reaches listeners that much later; an interval
                    // of 5000, for example, holds it back five seconds.
                    Thread.sleep(socketInterval);
                } catch (InterruptedException e) {
                    Log.i(LOG_TAG,
                            "CLIENT CONNECTION STEP 002 EXCEPTION *** "
                                    + e.getMessage());
                }
            }
            return (_socketDto);
        }

        @Override
        protected void onCancelled(SocketDto result) {
            tcpTxtClientTask_onCancelled(result);
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            SocketDto socketDTO = (SocketDto) progress[0];
            tcpTxtClientTask_onProgressUpdate(socketDTO, (String) progress[1]);
        }

        @Override
        protected void onPostExecute(SocketDto result) {
            tcpTxtClientTask_onPostExecute(result);
        }

    }

    /**
     * Also called from onPostExecute after an error, so a failed attempt and a cancel both leave
     * the DTO DISCONNECTED and clear the shared task field; no event is sent from here.
     */
    private static void tcpTxtClientTask_onCancelled(SocketDto socketDto) {
        if (socketDto != null) {
            socketDto
                    .setCurrentTcpTxtClientStatus(SocketDto.STATUS_TCP_TXT_CLIENT_DISCONNECTED);
            _tcpTxtClientTask = null;
        }
    }

    /**
     * Maps each published status to its listener event; a status with no case sends nothing.
     */
    private static void tcpTxtClientTask_onProgressUpdate(SocketDto socketDto, String status) {
        switch (status) {
            case SocketDto.STATUS_TCP_TXT_CLIENT_STANDBY:
                SocketEvents.notifySocketEventsListeners(socketDto,
                        SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_CLIENT, SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_STANDBY);
                break;
            case SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTING:
                SocketEvents.notifySocketEventsListeners(socketDto,
                        SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_CLIENT, SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_CONNECTING);
                break;
            case SocketDto.STATUS_TCP_TXT_CLIENT_CONNECTION:
                Log.i(LOG_TAG, "CLIENT CONNECTION STEP 004 ***");
                SocketEvents.notifySocketEventsListeners(socketDto,
                        SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_CLIENT, SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_CONNECTION);
                break;
        }
    }

    /**
     * Only ERROR leads to an event here; on success the CONNECTION event has already gone out from
     * onProgressUpdate, so nothing more is sent.
     */
    private static void tcpTxtClientTask_onPostExecute(SocketDto socketDto) {
        String status = socketDto.getCurrentTcpTxtClientStatus();
        if (status.equals(SocketDto.STATUS_TCP_TXT_CLIENT_ERROR)) {
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_CLIENT, SocketEvents.SOCKET_EVENT_TCP_TXT_CLIENT_ERROR);
            tcpTxtClientTask_onCancelled(socketDto);
        }
    }

}
