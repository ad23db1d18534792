/*
 * Runs a TCP server on a background AsyncTask. For each client it reads the first text line and
 * keeps the connection only when that line parses as a connection message carrying an access
 * command. The task publishes the shared listening DTO before each accept, and publishes a fresh
 * per-client DTO when a client is accepted. The main-thread callbacks turn those statuses into
 * socket events. The task handle is static, so only the most recently started server can be
 * cancelled. Cancelling closes the server socket to break a blocked accept, while any error that
 * ends the loop is reported as an error event.
 */
package org.obviro.sockets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.obviro.components.ObviRoThreadPool;
import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsProducer;
import org.obviro.utils.ObviRoComponentsUtils;

public class TcpTxtServer {

	private static final String LOG_TAG = "TcpTxtServer";
	/**
	 * Shared by every instance, and each executeTcpTxtServer call replaces it; it is null before
	 * the first start and after onCancelled runs.
	 */
	private static TcpTxtServerTask _tcpTxtServerTask;

	public TcpTxtServer() {
		Log.i( LOG_TAG, "***" );
	}
	
	public void executeTcpTxtServer( SocketDto socketDto ) {
		executeTcpTxtServerTask( socketDto );
	}

	public void cancelTcpTxtServer() {
		cancelTcpTxtServerTask();
	}

	/**
	 * Runs on the main thread in place of onPostExecute once the task is cancelled; the result may
	 * arrive null, in which case nothing is reset.
	 */
	private static void tcpTxtServerTask_onCancelled( SocketDto socketDto ) {
		if ( socketDto != null ) {
			try {
				socketDto.unSetTcpTxtServerSocket();
			}
			catch( IOException ex ) {
				// errors while closing the server socket are ignored
			}
			// Clearing the handle makes a later cancelTcpTxtServer do nothing until a new server
			// is started.
			_tcpTxtServerTask = null;
			socketDto.setCurrentTcpTxtServerStatus( SocketDto.STATUS_TCP_TXT_SERVER_STANDBY );
		}
	}

	/**
	 * Reads the status from the DTO when the main thread handles the update, not when it was
	 * published; statuses other than listening and connection accepted raise no event.
	 */
	private static void tcpTxtServerTask_onProgressUpdate( SocketDto socketDto ) {
		String currentTcpTxtServerStatus = socketDto.getCurrentTcpTxtServerStatus();
		
		if ( currentTcpTxtServerStatus.equals( SocketDto.STATUS_TCP_TXT_SERVER_LISTENING ) ) {
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SERVER, SocketEvents.SOCKET_EVENT_TCP_TXT_SERVER_LISTENING );
		}
		else if ( currentTcpTxtServerStatus.equals( SocketDto.STATUS_TCP_TXT_SERVER_CONNECTION_ACCEPTED ) ) {
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SERVER, SocketEvents.SOCKET_EVENT_TCP_TXT_SERVER_CONNECTION_ACCEPTED );
		}
	}
	
	/**
	 * Reached only when doInBackground returns without cancellation, which happens only on a bind
	 * or accept failure, so the event is always ERROR whatever the DTO holds.
	 */
	private static void tcpTxtServerTask_onPostExecute( SocketDto acknowledgeDto ) {
		SocketEvents socketEvents = new SocketEvents();
		socketEvents.setSocketEventType( SocketEvents.SOCKET_EVENT_TYPE_TCP_TXT_SERVER );
		socketEvents.setSocketEvent( SocketEvents.SOCKET_EVENT_TCP_TXT_SERVER_ERROR );
		socketEvents.setSocketDto( acknowledgeDto );
		
		SocketEventsProducer.notifySocketEventsListeners( socketEvents );
		
	}

	private void executeTcpTxtServerTask( SocketDto tcpTxtServerDto ) {
		_tcpTxtServerTask = new TcpTxtServerTask();
		
		// The DTO must carry a thread pool, because the server runs on that executor rather than
		// on AsyncTask's own.
		_tcpTxtServerTask.executeOnExecutor( tcpTxtServerDto.getObviRoThreadPool(), tcpTxtServerDto );
	}
	
	private void cancelTcpTxtServerTask() {
		// When no server has been started, or the last one has already been cancelled, the handle
		// is null and nothing happens.
		if ( _tcpTxtServerTask != null ) {
			_tcpTxtServerTask.cancel(true);
			// accept() does not end on an interrupt: closing the server socket ends it.
			ObviRoComponentsUtils.closeQuietly( _tcpTxtServerTask.serverSocket );
		}
	}

	private static class TcpTxtServerTask extends AsyncTask< SocketDto, SocketDto, SocketDto > {

		/**
		 * Volatile because it is written on the worker thread and read by cancelTcpTxtServerTask
		 * on the calling thread; it stays null until the bind succeeds.
		 */
		private volatile ServerSocket serverSocket;

		@Override
		protected SocketDto doInBackground( SocketDto... socketDtos ) {
			// This one DTO is published on every loop turn and returned as the task result.
			SocketDto acknowledgeDto = socketDtos[0];
			int serverPort = acknowledgeDto.getServerPort();

			try {
				// Binds on all local addresses at the DTO's port; a failure such as the port
				// already being in use sets ERROR and ends the task.
				serverSocket = new ServerSocket(serverPort);
				acknowledgeDto.setTcpTxtServerSocket(serverSocket);
			} 
			catch (IOException e) {
				acknowledgeDto.setCurrentTcpTxtServerStatus(SocketDto.STATUS_TCP_TXT_SERVER_ERROR);
				return acknowledgeDto;
			}

			while (true) {
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this
				// ERROR status is only visible to code holding the DTO.
				if ( isCancelled() ) {
					acknowledgeDto.setCurrentTcpTxtServerStatus(SocketDto.STATUS_TCP_TXT_SERVER_ERROR);
					return acknowledgeDto;
				}
				try {
					acknowledgeDto.setCurrentTcpTxtServerStatus(SocketDto.STATUS_TCP_TXT_SERVER_LISTENING);
					acknowledgeDto.setClientId("ObviRoServerSocket");
					
					// Published before accept blocks, so a LISTENING event fires once per client
					// served.
					publishProgress(acknowledgeDto);

					// Blocks until a client connects; once the server socket is closed it throws,
					// which ends the loop.
					Socket serverClientSocket = serverSocket.accept();
					// Each client gets its own DTO holding copies of the listening DTO's settings,
					// so client state never lands on the shared listening DTO.
					SocketDto socketDto = new SocketDto();
					ObviRoThreadPool obviRoThreadPool = acknowledgeDto.getObviRoThreadPool();
					
					int ctnsRelayInterval = acknowledgeDto.getCtnsRelayInterval();
					int ctrlsRelayInterval = acknowledgeDto.getCtrlsRelayInterval();
					int socketInterval = acknowledgeDto.getSocketInterval();
					int socketTimeOut = acknowledgeDto.getSocketTimeOut();
					int binaryStreamBuffer = acknowledgeDto.getBinaryStreamBuffer();
					int maxSocketConnections = acknowledgeDto.getMaxSocketConnections();
					
					socketDto.setObviRoThreadPool(obviRoThreadPool);
					socketDto.setMaxSocketConnections(maxSocketConnections);
					socketDto.setCtnsRelayInterval(ctnsRelayInterval);
					socketDto.setCtrlsRelayInterval(ctrlsRelayInterval);
					socketDto.setBinaryStreamBuffer(binaryStreamBuffer);

					socketDto.setSocketInterval(socketInterval);
					socketDto.setSocketTimeOut(socketTimeOut);
					String readLine = null;
					try {
						socketDto.setTcpTxtClientSocket(serverClientSocket);
						// Only the first line is read; readLine returns null if the client closes
						// before sending a full line, and that client is then rejected.
						readLine = socketDto.getTcpTxtClientSocketBufferedReader().readLine();
					}
					catch (IOException e) {
						// this client dropped or stayed silent past the read timeout; others are still served
					}
					if ( readLine != null ) {
						// The parsed map is stored on the listening DTO, so it always holds the
						// first line of the most recent client that sent one.
						HashMap<String, String> parsedTxtMessage = MsgParser.getParsedTxtMessage( readLine );
						acknowledgeDto.setIncomingParsedSocketMessage( parsedTxtMessage );
						
						String type = parsedTxtMessage.get( MsgParser.KEY_MESSAGE_TYPE );

						// only a client whose first line is an access command is accepted
						if ( ( type != null ) && ( type.equals( MsgParser.TYPE_MESSAGE_CONNECTION ) ) ) {
							String action = parsedTxtMessage.get( MsgParser.KEY_CTN_TYPE );

							if ( ( action != null ) && ( action.equals( MsgParser.TYPE_CTN_ACCESS ) ) ) {
								// For example, a line that parses to the connection type with the
								// access command gets status, host and client id set here and is
								// published as accepted.
								socketDto.setCurrentTcpTxtServerStatus( SocketDto.STATUS_TCP_TXT_SERVER_CONNECTION_ACCEPTED );
								socketDto.setClientHostAddress( serverClientSocket.getInetAddress().getHostAddress() );
								socketDto.setClientId( parsedTxtMessage.get( MsgParser.KEY_CLIENT_ID ) );
								publishProgress( socketDto );
							}
						}
					}
					// a client that was not accepted is let go
					if ( !SocketDto.STATUS_TCP_TXT_SERVER_CONNECTION_ACCEPTED.equals( socketDto.getCurrentTcpTxtServerStatus() ) ) {
						serverClientSocket.close();
					}
					
				} 
				catch (IOException e) {
					// An accept or close failure stops the server; if it came from
					// cancelTcpTxtServer closing the socket, onCancelled runs rather than
					// onPostExecute.
					acknowledgeDto.setCurrentTcpTxtServerStatus(SocketDto.STATUS_TCP_TXT_SERVER_ERROR);
					return acknowledgeDto;
				}
			}
		}

		@Override
		protected void onCancelled( SocketDto socketDto ) {
			tcpTxtServerTask_onCancelled( socketDto );
		}

		@Override
		protected void onProgressUpdate( SocketDto... socketDtos ) {
			tcpTxtServerTask_onProgressUpdate( socketDtos[0] );
		}

		@Override
		protected void onPostExecute( SocketDto acknowledgeDto ) {
			tcpTxtServerTask_onPostExecute( acknowledgeDto );
		}

	}
}
