/*
 * Delays sending a binary. Each executeBinRelay call starts a countdown of the dto's bins relay
 * interval, replacing any pending one. When the countdown runs out, a new UdpBinSender sends that
 * dto. cancelBinRelay stops the pending countdown and switches the relay off for good, since no
 * method sets the status back to execute.
 */
package org.obviro.sockets;

import android.os.CountDownTimer;

import org.obviro.dtos.SocketDto;

public class BinRelay {

	/**
	 * Class to implement functionality of a
	 * relay object using count down timer to
	 * relay binaries through the binary sender
	 * --------------------------------------------------------------------
	 */

	public static String COUNTDOWN_TIMER_CANCEL = "CANCEL";
	public static String COUNTDOWN_TIMER_EXECUTE = "EXECUTE";

	private static Integer COUNTDOWN_INTERVAL = 1000;

	/**
	 * Starts as "EXECUTE", the same text as this class's own constant, so relays run until
	 * cancelBinRelay is called.
	 */
	private String _countDownTimerStatus = MsgRelay.COUNTDOWN_TIMER_EXECUTE;
	
	private RelayCountDownTimer _binCountDownTimer;
	

	public BinRelay(){		
		super();
	}

	/**
	 * Cancelling the earlier timer means only the last call within an interval is sent. With an
	 * interval of 5000 ms, calls at 0 and 3000 ms send just the second dto, at about 8000 ms.
	 */
	public void executeBinRelay(SocketDto socketDto){
		long timerDuration = socketDto.getBinsRelayInterval();
		long countDownInterval = COUNTDOWN_INTERVAL;
		
		if(_countDownTimerStatus.equals(COUNTDOWN_TIMER_EXECUTE)){
			if (_binCountDownTimer != null) {
				_binCountDownTimer.cancel();
			}
			_binCountDownTimer = new RelayCountDownTimer(socketDto, timerDuration, countDownInterval);
			_binCountDownTimer.start();		
		}			
	}
	
	public void cancelBinRelay(){
		_countDownTimerStatus = COUNTDOWN_TIMER_CANCEL;
		if(_binCountDownTimer != null){
			_binCountDownTimer.cancel();
			_binCountDownTimer= null;
		}						
	}
	
	private class RelayCountDownTimer extends CountDownTimer{
		private SocketDto _socketDto;
		
		public RelayCountDownTimer(SocketDto socketDto, long timerDuration, long countDownInterval) {
			super(timerDuration, countDownInterval);
			_socketDto = socketDto;
		}
		
		/**
		 * The ticks every 1000 ms do nothing; only the end of the countdown matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		@Override
		public void onFinish() {			
			//Send the binary once the countdown has elapsed
			relayBin(_socketDto);					
		}
	}
	
	protected void relayBin(SocketDto socketDto){
		UdpBinSender udpBinSender = new UdpBinSender(socketDto);
		udpBinSender.executeBinSender();
	}
	


}
