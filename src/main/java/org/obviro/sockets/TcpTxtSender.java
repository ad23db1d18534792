/*
 * Sends one text message, built from the DTO's outgoing parsed message, over the DTO's print
 * writer on a background task and reports the result to socket event listeners. The constructor
 * puts the DTO in STANDBY and notifies at once. Each executeTcpTxtSender call runs a fresh
 * TcpTxtSenderTask on the DTO's thread pool. The SENDING status is set and published, but
 * onProgressUpdate does nothing with it, so listeners hear only MESSAGE_SENT or ERROR from
 * onPostExecute.
 */
package org.obviro.sockets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.PrintWriter;

import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;

public class TcpTxtSender {

    public static final String LOG_TAG = "TcpTxtSender";
    /**
     * Static, so it holds the latest task started by any TcpTxtSender, and cancelTcpTxtSender
     * cancels that one whichever instance calls it.
     */
    private static TcpTxtSenderTask _tcpTxtSenderTask;

    private SocketDto _socketDto;

    public TcpTxtSender(SocketDto socketDto) {
        _socketDto = socketDto;
        _socketDto
                .setCurrentTcpTxtSenderStatus(SocketDto.STATUS_TCP_TXT_SENDER_STANDBY);
        SocketEvents.notifySocketEventsListeners(_socketDto,
                SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SENDER, SocketEvents.SOCKET_EVENT_TCP_TXT_SENDER_STANDBY);

    }

    public void executeTcpTxtSender() {
        executeTcpTxtSenderTask(_socketDto);
    }

    public void cancelTcpTxtSender() {
        if (_tcpTxtSenderTask != null) {
            _tcpTxtSenderTask.cancel(true);
        }
    }

    protected static class TcpTxtSenderTask extends
            AsyncTask<SocketDto, SocketDto, SocketDto> {

        @Override
        protected SocketDto doInBackground(SocketDto... socketDto) {
            SocketDto _socketDto = socketDto[0];
            _socketDto
                    .setCurrentTcpTxtSenderStatus(SocketDto.STATUS_TCP_TXT_SENDER_MESSAGE_SENDING);
            publishProgress(_socketDto);

            // MsgParser turns the outgoing map into one line of text; println then adds the line
            // separator, so a reader using readLine on the other end sees one message per line.
            String outgoingMessage = MsgParser
                    .createTxtMessage(_socketDto
                            .getOutgoingParsedSocketMessage());

            PrintWriter socketPrintWriter = _socketDto.getTcpTxtSenderPrintWriter();
            if (socketPrintWriter != null) {
                socketPrintWriter.println(outgoingMessage);
                socketPrintWriter.flush();
                // PrintWriter never throws on write failures. checkError flushes and returns true
                // once any error has happened on this writer, which is the only way a lost
                // connection shows up here.
                if (socketPrintWriter.checkError()) {
                    _socketDto
                            .setCurrentTcpTxtSenderStatus(SocketDto.STATUS_TCP_TXT_SENDER_ERROR);
                    Log.w(LOG_TAG, "TcpTxtSenderTask: doInBackground: printWriter: ERROR ***");
                    return (_socketDto);
                } else {
                    _socketDto
                            .setCurrentTcpTxtSenderStatus(SocketDto.STATUS_TCP_TXT_SENDER_MESSAGE_SENT);
                }
            } else {
                // No writer in the DTO means there is no connection to send on; the status becomes
                // ERROR and onPostExecute reports it.
                _socketDto
                        .setCurrentTcpTxtSenderStatus(SocketDto.STATUS_TCP_TXT_SENDER_ERROR);
                Log.w(LOG_TAG, "TcpTxtSenderTask: doInBackground: printWriter: NULL ***");
            }
            return (_socketDto);
        }

        @Override
        protected void onProgressUpdate(SocketDto... progress) {
        }

        @Override
        protected void onCancelled(SocketDto result) {
            tcpTxtSenderTask_onCancelled(result);
        }

        @Override
        protected void onPostExecute(SocketDto result) {
            tcpTxtSenderTask_onPostExecute(result);
        }

    }

    /**
     * A cancelled send goes back to STANDBY and clears the shared field without any event.
     */
    private static void tcpTxtSenderTask_onCancelled(SocketDto socketDto) {
        if (socketDto != null) {
            socketDto
                    .setCurrentTcpTxtSenderStatus(SocketDto.STATUS_TCP_TXT_SENDER_STANDBY);
            _tcpTxtSenderTask = null;
        }
    }

    /**
     * Runs on the main thread; a status that is neither MESSAGE_SENT nor ERROR sends no event.
     */
    private static void tcpTxtSenderTask_onPostExecute(SocketDto socketDto) {
        String status = socketDto.getCurrentTcpTxtSenderStatus();
        if (status.equals(SocketDto.STATUS_TCP_TXT_SENDER_MESSAGE_SENT)) {
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SENDER, SocketEvents.SOCKET_EVENT_TCP_TXT_SENDER_MESSAGE_SENT);
        } else if (status.equals(SocketDto.STATUS_TCP_TXT_SENDER_ERROR)) {
            SocketEvents.notifySocketEventsListeners(socketDto,
                    SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SENDER, SocketEvents.SOCKET_EVENT_MSG_SENDER_ERROR);
        }
    }


    private void executeTcpTxtSenderTask(SocketDto socketDto) {
        _tcpTxtSenderTask = new TcpTxtSenderTask();
        try {
            _tcpTxtSenderTask.executeOnExecutor(
                    socketDto.getObviRoThreadPool(), socketDto);
            Log.w(LOG_TAG, "executeTcpTxtSenderTask: executeOnExecutor: ***");
        } catch (java.lang.IllegalStateException e) {
        }
    }

}
