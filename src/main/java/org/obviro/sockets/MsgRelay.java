/*
 * Delays relaying a message. Each executeMsgRelay call restarts a countdown whose length depends
 * on the relay mode. When the countdown runs out, the dto is passed to
 * ComponentsInterfaceProducer.msgRelay. Calls arriving before the countdown ends replace the
 * pending dto, so only the last one is relayed. cancelMsgRelay stops the pending countdown and
 * disables later calls, and no method switches it back on.
 */
package org.obviro.sockets;

import android.content.Context;
import android.os.CountDownTimer;

import org.obviro.components.interfaces.ComponentsInterfaceProducer;
import org.obviro.dtos.SocketDto;

public class MsgRelay {
	/**
	 * Class to implement functionality of a
	 * relay object using count down timer to
	 * relay Messages through the client or server
	 * --------------------------------------------------------------------
	 */

    public static String RELAY_MODE_CTN = "CTN";
	public static String RELAY_MODE_CTRL = "CTRL";
    public static String RELAY_MODE_DCK = "DCK";

	public static String COUNTDOWN_TIMER_CANCEL = "CANCEL";
	public static String COUNTDOWN_TIMER_EXECUTE = "EXECUTE";

	private static Integer COUNTDOWN_INTERVAL = 1000;

	private String _msgRelayMode = RELAY_MODE_CTN;
	private String _countDownTimerStatus = COUNTDOWN_TIMER_EXECUTE;
	
	private RelayCountDownTimer _msgCountDownTimer;
	

	public MsgRelay(){		
	}
	/**
	 * The context is not kept; this behaves like the no-argument constructor.
	 */
	public MsgRelay(Context context){		
	}
	/**
	 * CTN uses the ctns interval, while CTRL and DCK both use the ctrls interval; a mode matching
	 * none keeps the 1000 ms default. Example: in mode CTRL with a ctrls interval of 200 ms, the
	 * message is relayed about 200 ms after the last call.
	 */
	public void executeMsgRelay(SocketDto socketDto){
		long timerDuration = COUNTDOWN_INTERVAL;
		long countDownInterval = COUNTDOWN_INTERVAL;
		
		if(_msgRelayMode.equals(RELAY_MODE_CTN)){
			timerDuration = socketDto.getCtnsRelayInterval();
		}else if(_msgRelayMode.equals(RELAY_MODE_CTRL)){	
			timerDuration = socketDto.getCtrlsRelayInterval();
		}else if (_msgRelayMode.equals(RELAY_MODE_DCK)){
            timerDuration = socketDto.getCtrlsRelayInterval();
        }
		
		if(_countDownTimerStatus.equals(COUNTDOWN_TIMER_EXECUTE)){
			if (_msgCountDownTimer != null) {
				_msgCountDownTimer.cancel();
			}
			_msgCountDownTimer = new RelayCountDownTimer(socketDto, timerDuration, countDownInterval);
			_msgCountDownTimer.start();		
		}			
	}
	
	public void cancelMsgRelay(){
		_countDownTimerStatus = COUNTDOWN_TIMER_CANCEL;
		if(_msgCountDownTimer != null){
			_msgCountDownTimer.cancel();
			_msgCountDownTimer = null;
		}						
	}
	
	private class RelayCountDownTimer extends CountDownTimer{
		private SocketDto _socketDto;
		
		public RelayCountDownTimer(SocketDto socketDto, long timerDuration, long countDownInterval) {
			super(timerDuration, countDownInterval);
			_socketDto = socketDto;
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		@Override
		public void onFinish() {			
			//Relay the message once the countdown has elapsed
			relayMsg(_socketDto);
		}
	}
	
	protected void relayMsg(SocketDto socketDto){
        ComponentsInterfaceProducer.msgRelay(socketDto);
	}
	
	/**
	 * Takes effect on the next executeMsgRelay call; a countdown already running keeps its length.
	 */
	public void setMsgRelayMode(String msgRelayMode){
		_msgRelayMode = msgRelayMode;	
	}
	
	public String getMsgRelayMode(){
		return _msgRelayMode;
	}
}
