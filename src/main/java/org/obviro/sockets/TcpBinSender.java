/*
 * Sends the byte array held in a SocketDto to serverHost:binaryPort over a new TCP socket, on an
 * AsyncTask background thread. Progress is tracked in the dto's TCP bin sender status, which the
 * background work moves to sending and then to sent or error. The progress callback raises the
 * sending flag. The post-execute callback lowers it and fires a BIN_TYPE_SENDER event for sent or
 * error. A cancelled task instead resets the status to standby and fires no event.
 */
package org.obviro.sockets;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.utils.ObviRoComponentsUtils;

public class TcpBinSender  {
    public static final String LOG_TAG = "TcpBinSender";
    private SocketDto _socketDto;
    private BinSenderTask _binSenderTask;
    /**
     * Lets callers see whether a transfer is under way; only the task callbacks change it.
     */
    private boolean _isBinSenderTaskSending = false;


    /**
     * The status is set on the dto passed in, so it overwrites whatever status an earlier sender
     * left there.
     */
    public TcpBinSender(SocketDto socketDto) {
        _socketDto = socketDto;
        _socketDto.setCurrentTcpBinSenderStatus(SocketDto.STATUS_TCP_BIN_SENDER_STANDBY);
        Log.i(LOG_TAG, "TcpBinSender: ***");
    }

    /**
     * With a null dto nothing is reset, so the flag and the task reference keep their values.
     */
    protected void binSenderTask_onCancelled(SocketDto dto) {
        if (dto != null) {
            dto.setCurrentTcpBinSenderStatus(SocketDto.STATUS_TCP_BIN_SENDER_STANDBY);
            setIsBinSenderTaskSending(false);
            _binSenderTask = null;
        }
    }

    /**
     * Runs on the main thread after publishProgress; only the sending status raises the flag.
     */
    protected void binSenderTask_onProgressUpdate(SocketDto dto) {
        String tcpBinStatusSent = dto.getCurrentTcpBinSenderStatus();
        if (tcpBinStatusSent.equals(SocketDto.STATUS_TCP_BIN_SENDER_MESSAGE_SENDING)) {
            setIsBinSenderTaskSending(true);
        }
    }


    /**
     * Runs on the main thread with the result of doInBackground, and is skipped when the task was
     * cancelled. A status other than sent or error lowers the flag without firing any event.
     */
    protected void binSenderTask_onPostExecute(SocketDto dto) {
        String tcpBinStatusSent = dto.getCurrentTcpBinSenderStatus();
        setIsBinSenderTaskSending(false);

        if (tcpBinStatusSent.equals(SocketDto.STATUS_TCP_BIN_SENDER_MESSAGE_SENT)) {
            SocketEvents.notifySocketEventsListeners(dto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER, SocketEvents.SOCKET_EVENT_BIN_SENDER_BINARY_SENT);
        } else if (tcpBinStatusSent.equals(SocketDto.STATUS_TCP_BIN_SENDER_ERROR)) {
            SocketEvents.notifySocketEventsListeners(dto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER, SocketEvents.SOCKET_EVENT_BIN_SENDER_ERROR);
        }
    }

    /**
     * Each call starts a new task and overwrites the reference to any earlier one, which keeps
     * running.
     */
    public void executeBinSender() {
        executeBinSenderTask(_socketDto);
    }

    /**
     * Needs a prior executeBinSender; once onCancelled has cleared the task reference, calling
     * this again throws NullPointerException.
     */
    public void cancelBinSender() {
        _binSenderTask.cancel(true);
    }


    public boolean isBinSenderTaskSending() {
        return _isBinSenderTaskSending;
    }

    public void setIsBinSenderTaskSending(boolean isSending) {
        _isBinSenderTaskSending = isSending;
    }

    private void executeBinSenderTask(SocketDto socketDto) {
        _binSenderTask = new BinSenderTask();
        // Before HONEYCOMB, execute is used directly. Later versions run tasks serially under
        // execute, so the thread pool executor lets separate senders transfer in parallel. If
        // executeOnExecutor throws IllegalStateException, no event fires and the status stays as
        // it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _binSenderTask.execute(socketDto);
        } else {
            try {
                _binSenderTask.executeOnExecutor(BinSenderTask.THREAD_POOL_EXECUTOR, socketDto);
            } catch (IllegalStateException e) {
                //The task could not be started; nothing to do
            }
        }
    }

    class BinSenderTask extends AsyncTask<SocketDto, SocketDto, SocketDto> {

        @Override
        protected SocketDto doInBackground(SocketDto... socketDtos) {
            SocketDto socketDto = socketDtos[0];

            String serverHost = socketDto.getServerHost();
            int binaryPort = socketDto.getBinaryPort();

            // A null socket means no connection was made; the dto is marked as error and nothing
            // is sent.
            Socket socket = ObviRoComponentsUtils.setSocketConnection(serverHost, binaryPort);


            if (socket != null) {

                try {
                    socketDto.setCurrentTcpBinSenderStatus(SocketDto.STATUS_TCP_BIN_SENDER_MESSAGE_SENDING);

                    publishProgress(socketDto);

                    byte[] dataArray = socketDto.getBinaryBytes();
                    // Must be above zero. Example: 10000 bytes with a 4096 buffer are written as
                    // 4096, 4096 and 1808 bytes before read returns -1. An empty array writes
                    // nothing and still ends as sent.
                    int binaryStreamBuffer = socketDto.getBinaryStreamBuffer();

                    DataOutputStream socketDataOutputStream = new DataOutputStream(socket.getOutputStream());


                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dataArray);
                    //send the stream over the buffer
                    byte[] buffer = new byte[binaryStreamBuffer];

                    int read;
                    while ((read = byteArrayInputStream.read(buffer)) != -1) {

                        socketDataOutputStream.write(buffer, 0, read);
                    }

                    socketDataOutputStream.flush();
                    socketDataOutputStream.close();
                    socket.close();
                    // Sent is recorded only after the flush and both closes succeed; an
                    // IOException from any of them takes the error path instead.
                    socketDto.setCurrentTcpBinSenderStatus(SocketDto.STATUS_TCP_BIN_SENDER_MESSAGE_SENT);


                } catch (IOException e) {
                    // Reported through onPostExecute with the error status
                    socketDto.setCurrentTcpBinSenderStatus(SocketDto.STATUS_TCP_BIN_SENDER_ERROR);
                    ObviRoComponentsUtils.closeQuietly(socket);
                }
            } else {
                socketDto.setCurrentTcpBinSenderStatus(SocketDto.STATUS_TCP_BIN_SENDER_ERROR);
            }
            return socketDto;
        }

        @Override
        protected void onCancelled(SocketDto dto) {
            binSenderTask_onCancelled(dto);
        }

        @Override
        protected void onProgressUpdate(SocketDto... socketDtos) {
            SocketDto dto = socketDtos[0];
            binSenderTask_onProgressUpdate(dto);
        }

        @Override
        protected void onPostExecute(SocketDto socketDto) {
            binSenderTask_onPostExecute(socketDto);
        }


    }
}
