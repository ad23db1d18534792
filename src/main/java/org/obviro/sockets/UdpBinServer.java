/*
 * Listens for UDP datagrams on the DTO's server host and binary port inside a background
 * AsyncTask. Each payload is encoded as Base64 text and handed to listeners as a binary-accepted
 * event. The socket has a receive timeout, and each timeout is reported as an INTERRUPTED progress
 * while listening goes on; any other I/O error ends the loop with ERROR. Each progress carries the
 * DTO, status and data, and the main-thread handler dispatches on the passed status. The cancel
 * flag is checked only after a receive returns or times out; onCancelled then releases the socket
 * through the DTO and resets the status.
 */
package org.obviro.sockets;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsProducer;

public class UdpBinServer {
	private static final String LOG_TAG = "UdpBinServer";

	/**
	 * Null before the first start and after onCancelled; each executeUdpBinServer call replaces
	 * it.
	 */
	private UdpBinServerTask _udpBinServerTask;

	public UdpBinServer() {
		Log.i( LOG_TAG, "UdpBinServer: ***" );
	}
	
	public void executeUdpBinServer( SocketDto socketDto ) {
		executeUdpBinServerTask( socketDto );
	}

	public void cancelBinServer() {
		cancelUdpBinServerTask();
	}
	
	private void binServerTask_onCancelled( SocketDto socketDto ) {
		if ( socketDto != null ) {
			socketDto.unSetUdpBinServerSocket();
			_udpBinServerTask = null;
			socketDto.setCurrentUdpBinServerStatus( SocketDto.STATUS_UDP_BIN_SERVER_STANDBY );
		}
	}
	
	/**
	 * Dispatches on the status passed with the update, not the DTO's current one; binaryData is
	 * non-null only for BINARY_ACCEPTED and is stored on the DTO before listeners are told.
	 */
	protected void binServerTask_onProgressUpdate( SocketDto socketDto, String currentUdpBinServerStatus, String binaryData ) {
		if ( currentUdpBinServerStatus.equals( SocketDto.STATUS_UDP_BIN_SERVER_LISTENING ) ) {
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING );
		}
		else if ( currentUdpBinServerStatus.equals( SocketDto.STATUS_UDP_BIN_SERVER_BINARY_ACCEPTED ) ) {
			socketDto.setBinaryData( binaryData );
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_BIN_SERVER_CONNECTION_ACCEPTED );
		}
		else if ( currentUdpBinServerStatus.equals( SocketDto.STATUS_UDP_BIN_SERVER_ERROR ) ) {
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_BIN_SERVER_ERROR );
		}
		else if ( currentUdpBinServerStatus.equals( SocketDto.STATUS_UDP_BIN_SERVER_INTERRUPTED ) ) {
			SocketEvents.notifySocketEventsListeners( socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_BIN_SERVER_INTERRUPTED );
		}
	}
	
	/**
	 * Runs only when the loop ends without cancellation, so the event is always ERROR.
	 */
	protected void binServerTask_onPostExecute( SocketDto acknowledgeDto ) {
		SocketEvents socketEvents = new SocketEvents();
		socketEvents.setSocketEventType( SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER );
		socketEvents.setSocketEvent( SocketEvents.SOCKET_EVENT_BIN_SERVER_ERROR );
		socketEvents.setSocketDto( acknowledgeDto );
		
		SocketEventsProducer.notifySocketEventsListeners( socketEvents );
	}
	
	/**
	 * Reports FINISHED both before any start and after onCancelled cleared the handle; otherwise
	 * it gives the live task's PENDING, RUNNING or FINISHED name.
	 */
	public String getUdpBinServerTaskStatus() {
		String result = AsyncTask.Status.FINISHED.name();
		
		if ( _udpBinServerTask != null ) {
			result = _udpBinServerTask.getStatus().name();
		}
		
		return result;
	}
	
	@SuppressLint("NewApi")
	private void executeUdpBinServerTask( SocketDto socketDto ) {
		_udpBinServerTask = new UdpBinServerTask();
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			_udpBinServerTask.execute( socketDto );
		} 
		else {
			_udpBinServerTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, socketDto );
		}
	}
	
	private void cancelUdpBinServerTask() {
		if ( _udpBinServerTask != null ) {
			_udpBinServerTask.cancel(true);
		}
	}
	
	/**
	 * Each progress carries the DTO, the status and the frame it was published with, as the next
	 * datagram may come before the main thread handles it.
	 */
	private class UdpBinServerTask extends AsyncTask<SocketDto, Object, SocketDto> {

		/**
		 * Created and used on the worker thread; the DTO also holds it, so onCancelled can release
		 * it through the DTO.
		 */
		private DatagramSocket _binaryUdpSocket;
		
		@Override
		protected SocketDto doInBackground( SocketDto... socketDto ) {
			SocketDto socketDtoTemp = socketDto[0];
			
			String serverIpAddress = socketDtoTemp.getServerHost();
			int serverPort = socketDtoTemp.getBinaryPort();
			// A DatagramSocket timeout of zero waits forever, so no INTERRUPTED progress appears
			// and a cancel only takes effect after the next datagram.
			int udpSocketTimeOut = socketDtoTemp.getUdpSocketTimeOut();
			// Sets the largest payload kept per datagram; per DatagramSocket rules a longer
			// datagram is cut to this size, so with 1024 a 1500-byte datagram yields 1024 bytes.
			int socketBuffer = socketDtoTemp.getBinaryStreamBuffer();
			
			try {
				
				InetAddress ipToListen = InetAddress.getByName(serverIpAddress);
				InetSocketAddress socketAddress = new InetSocketAddress(ipToListen, serverPort);
				// Binds to the given local address and port; a lookup or bind failure sets ERROR
				// and returns before the loop starts.
				_binaryUdpSocket = new DatagramSocket( socketAddress );
				_binaryUdpSocket.setSoTimeout(udpSocketTimeOut);
				socketDtoTemp.setUdpBinServerSocket(_binaryUdpSocket);
				socketDtoTemp.setCurrentUdpBinServerStatus(SocketDto.STATUS_UDP_BIN_SERVER_LISTENING);
				socketDtoTemp.setClientId("ObviRoServerSocket");
				publishProgress( socketDtoTemp, SocketDto.STATUS_UDP_BIN_SERVER_LISTENING, null );
			}
			catch (IOException e) {
				socketDtoTemp.setCurrentUdpBinServerStatus(SocketDto.STATUS_UDP_BIN_SERVER_ERROR);
				return socketDtoTemp;
			}

			while ( !isCancelled() ) {
				try {
					byte[] receiveData = new byte[ socketBuffer ];
					DatagramPacket receivePacket = new DatagramPacket( receiveData, receiveData.length );
					_binaryUdpSocket.receive( receivePacket );
					
					// Only the received length is encoded: with a 1024-byte buffer and a 3-byte
					// datagram, getLength is 3 and the text is four Base64 characters plus the
					// line end that DEFAULT adds.
					String binaryData = Base64.encodeToString( receivePacket.getData(), 0, receivePacket.getLength(), Base64.DEFAULT );
					Log.i( LOG_TAG,  "binaryData: "+binaryData );

					socketDtoTemp.setCurrentUdpBinServerStatus( SocketDto.STATUS_UDP_BIN_SERVER_BINARY_ACCEPTED );
					publishProgress( socketDtoTemp, SocketDto.STATUS_UDP_BIN_SERVER_BINARY_ACCEPTED, binaryData );
				} 
				catch( InterruptedIOException ex ) {
					// receive timed out; report it and keep listening
					socketDtoTemp.setCurrentUdpBinServerStatus( SocketDto.STATUS_UDP_BIN_SERVER_INTERRUPTED );
					// Publishes on every timeout, so listeners get an INTERRUPTED event once per
					// timeout period while no data arrives.
					publishProgress( socketDtoTemp, SocketDto.STATUS_UDP_BIN_SERVER_INTERRUPTED, null );
				}
				catch( IOException ex ) {
					// Any other I/O failure leaves the loop and falls through to the ERROR result
					// below.
					break;
				}
			}
			
			// Reached both after the break and after cancellation; in the cancelled case
			// onCancelled receives this DTO and resets the status to standby.
			socketDtoTemp.setCurrentUdpBinServerStatus( SocketDto.STATUS_UDP_BIN_SERVER_ERROR );
			return socketDtoTemp;
		}
	    
		@Override
		protected void onCancelled( SocketDto socketDto ) {
			binServerTask_onCancelled( socketDto );
		}

		@Override
		protected void onProgressUpdate( Object... updates) {
			// The casts depend on every publishProgress call passing DTO, status and data in that
			// order.
			SocketDto receivedSocketDto = (SocketDto) updates[0];
			binServerTask_onProgressUpdate( receivedSocketDto, (String) updates[1], (String) updates[2] );	
		}

		@Override
		protected void onPostExecute( SocketDto socketDto ) {
			binServerTask_onPostExecute( socketDto );
		}

	}
	
}
