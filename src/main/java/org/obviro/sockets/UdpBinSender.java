/*
 * Sends one byte array as a single UDP datagram to the DTO's server host and binary port on a
 * background AsyncTask. Status is tracked in the DTO: STANDBY from construction, MESSAGE_SENDING
 * just before the send, then MESSAGE_SENT or ERROR. onPostExecute clears the sending flag and
 * turns that final status into a sent or error event. Each executeBinSender call starts a new task
 * over the same DTO, and only the latest task can be cancelled.
 */
package org.obviro.sockets;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;

public class UdpBinSender {
	
	public static final String LOG_TAG = "UdpBinSender";
	private SocketDto _socketDto;
	private BinSenderTask _binSenderTask;
	/**
	 * True from the main-thread handling of the SENDING progress until onPostExecute or
	 * onCancelled clears it.
	 */
	private boolean _isBinSenderTaskSending = false;
	
	
	public UdpBinSender( SocketDto socketDto ) {
		_socketDto = socketDto;
		_socketDto.setCurrentUdpBinSenderStatus(SocketDto.STATUS_UDP_BIN_SENDER_STANDBY);
	}
	
	/**
	 * Runs instead of onPostExecute after cancel, so a cancelled send never raises a sent or error
	 * event.
	 */
	protected void binSenderTask_onCancelled( SocketDto socketDto ) {
		if ( socketDto != null ) {
			socketDto.setCurrentUdpBinSenderStatus( SocketDto.STATUS_UDP_BIN_SENDER_STANDBY );
			setIsBinSenderTaskSending( false );
			_binSenderTask = null;
			Log.i( LOG_TAG, "UdpBinSender: ***" );
		}
	}

	/**
	 * AsyncTask delivers progress to the main thread before the result, so the flag is set true
	 * here before onPostExecute sets it false.
	 */
	protected void binSenderTask_onProgressUpdate(SocketDto socketDto) {
		String currentUdpBinSenderStatus = socketDto.getCurrentUdpBinSenderStatus();
		if ( currentUdpBinSenderStatus.equals( SocketDto.STATUS_UDP_BIN_SENDER_MESSAGE_SENDING ) ) {
			setIsBinSenderTaskSending( true );
		}
	}

	
	/**
	 * The flag is cleared whatever the outcome; a final status other than MESSAGE_SENT or ERROR
	 * raises no event.
	 */
	protected void binSenderTask_onPostExecute(SocketDto socketDto) {
		String currentUdpBinSenderStatus = socketDto.getCurrentUdpBinSenderStatus();
		setIsBinSenderTaskSending( false );
		if ( currentUdpBinSenderStatus.equals( SocketDto.STATUS_UDP_BIN_SENDER_MESSAGE_SENT ) ) {
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER, SocketEvents.SOCKET_EVENT_BIN_SENDER_BINARY_SENT );
		}
		else if ( currentUdpBinSenderStatus.equals( SocketDto.STATUS_UDP_BIN_SENDER_ERROR ) ) {
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER, SocketEvents.SOCKET_EVENT_BIN_SENDER_ERROR );
		}
	}
	
	public void executeBinSender() {
		executeBinSenderTask( _socketDto );
	}
	
	public void cancelBinSender() {
		if ( _binSenderTask != null ) {
			_binSenderTask.cancel( true );
		}
	}
	
	public boolean isBinSenderTaskSending() {
		return _isBinSenderTaskSending;
	}

	public void setIsBinSenderTaskSending(boolean isBinSenderTaskSending) {
		this._isBinSenderTaskSending = isBinSenderTaskSending;
	}

	@SuppressLint("NewApi")
	private void executeBinSenderTask( SocketDto socketDto ) {
		_binSenderTask = new BinSenderTask();
		
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool executor
		// is named to let a send run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){
			_binSenderTask.execute( socketDto );
		} 
		else {
			try {
				_binSenderTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, socketDto );
			} 
			catch( IllegalStateException ex ) {
				// the task was already started; nothing to do
			}
		}
	}
	
	class BinSenderTask extends AsyncTask<SocketDto, SocketDto, SocketDto> {
		
		@Override
		protected SocketDto doInBackground( SocketDto... socketDto ) {
			
			SocketDto socketDtoTemp = socketDto[0];
			String serverIpAddress = socketDtoTemp.getServerHost();
			int serverPort = socketDtoTemp.getBinaryPort();
			DatagramSocket sndDSocket = null;
			try {
				
				// Resolving the host may involve a lookup; a failure there is an IOException that
				// sets ERROR before SENDING is ever published.
				InetAddress ipToDeliver = InetAddress.getByName(serverIpAddress);
				InetSocketAddress socketAddress = new InetSocketAddress(ipToDeliver, serverPort);
				socketDtoTemp.setCurrentUdpBinSenderStatus(SocketDto.STATUS_UDP_BIN_SENDER_MESSAGE_SENDING);
				
				publishProgress( socketDtoTemp );
				
				byte[] messageBytes = socketDtoTemp.getBinaryBytes();
                // An unbound socket, so the system picks a local port for this one send.
                sndDSocket = new DatagramSocket();
                // The whole array goes out as one datagram; an array too large for a single
                // datagram makes send throw, and the catch below sets ERROR.
                DatagramPacket sendPacket = new DatagramPacket( messageBytes, messageBytes.length, socketAddress );
                sndDSocket.send( sendPacket );
                // The success path closes the socket here, and the catch closes it on failure.
                sndDSocket.close();

			    socketDtoTemp.setCurrentUdpBinSenderStatus( SocketDto.STATUS_UDP_BIN_SENDER_MESSAGE_SENT );
			    
			}
			catch( IOException e ) {
				socketDtoTemp.setCurrentUdpBinSenderStatus( SocketDto.STATUS_UDP_BIN_SENDER_ERROR );
				if ( sndDSocket != null ) {
					sndDSocket.close();
				}
			}
			// The same DTO is returned whether the send succeeded or failed; its status tells
			// onPostExecute which event to raise.
			return socketDtoTemp;
		}
	    
		@Override
		protected void onCancelled( SocketDto socketDto ) {
			binSenderTask_onCancelled( socketDto );
		}

		@Override
		protected void onProgressUpdate( SocketDto... socketDto ) {
			SocketDto socketDtoTemp = socketDto[0];
			binSenderTask_onProgressUpdate( socketDtoTemp );
		}

		@Override
		protected void onPostExecute( SocketDto socketDtoTemp ) {
			binSenderTask_onPostExecute( socketDtoTemp );
		}

	}
	
}
