/*
 * A process-wide callback switchboard. Each of twelve static slots holds at most one listener,
 * registered through its setter, and each static fire method forwards its arguments to that slot's
 * listener synchronously on the caller's thread. A listener receives only the callbacks of the
 * slots it is registered in, even if it overrides others. Producers such as ObviRoServerSocket
 * call the fire methods without knowing who listens.
 */
package org.obviro.components.interfaces;

import android.content.Context;

import org.obviro.dtos.SocketDto;

/**
 * Static slots of the components bus, one listener per callback. A fire method on an empty slot
 * does nothing; setting a slot to null empties it.
 */
public class ComponentsInterfaceProducer {

    /**
     * Static fields keep a strong reference to a listener, and to whatever it captures, until its
     * slot is set to null or replaced.
     */
    private static ComponentsInterfaceListener _onSetConnectedClientListener;
    private static ComponentsInterfaceListener _onSetClientDisconnectedListener;
    private static ComponentsInterfaceListener _onSetBinaryImageListener;
    private static ComponentsInterfaceListener _onUnSetBinaryImageListener;
    private static ComponentsInterfaceListener _onMsgRelayInterfaceListener;
    private static ComponentsInterfaceListener _onMessageDroidCheckInterfaceListener;
    private static ComponentsInterfaceListener _onUdpBinServerStatusListener;
    private static ComponentsInterfaceListener _onConnectionGrantedInterfaceListener;
    private static ComponentsInterfaceListener _onConnectionKeepAliveInterfaceListener;
    private static ComponentsInterfaceListener _onMessageCommandInterfaceListener;
    private static ComponentsInterfaceListener _onSerialTimerTickInterfaceListener;
    private static ComponentsInterfaceListener _onSerialTimerFinishInterfaceListener;

    /**
     * Registering replaces the slot's earlier listener without notice, so two views cannot both
     * listen to one callback.
     */
    public static void setOnSetConnectedClientListener(ComponentsInterfaceListener listener) {
        _onSetConnectedClientListener = listener;
    }

    public static void setOnSetClientDisconnectedListener(ComponentsInterfaceListener listener) {
        _onSetClientDisconnectedListener = listener;
    }

    public static void setOnSetBinaryImageListener(ComponentsInterfaceListener listener) {
        _onSetBinaryImageListener = listener;
    }

    public static void setOnUnSetBinaryImageListener(ComponentsInterfaceListener listener) {
        _onUnSetBinaryImageListener = listener;
    }

    public static void setOnMsgRelayInterfaceListener(ComponentsInterfaceListener listener) {
        _onMsgRelayInterfaceListener = listener;
    }

    public static void setOnMessageDroidCheckInterfaceListener(ComponentsInterfaceListener listener) {
        _onMessageDroidCheckInterfaceListener = listener;
    }

    public static void setOnUdpBinServerStatusListener(ComponentsInterfaceListener listener) {
        _onUdpBinServerStatusListener = listener;
    }

    public static void setOnConnectionGrantedInterfaceListener(ComponentsInterfaceListener listener) {
        _onConnectionGrantedInterfaceListener = listener;
    }

    public static void setOnConnectionKeepAliveInterfaceListener(ComponentsInterfaceListener listener) {
        _onConnectionKeepAliveInterfaceListener = listener;
    }

    public static void setOnMessageCommandInterfaceListener(ComponentsInterfaceListener listener) {
        _onMessageCommandInterfaceListener = listener;
    }

    public static void setOnSerialTimerTickInterfaceListener(ComponentsInterfaceListener listener) {
        _onSerialTimerTickInterfaceListener = listener;
    }

    public static void setOnSerialTimerFinishInterfaceListener(ComponentsInterfaceListener listener) {
        _onSerialTimerFinishInterfaceListener = listener;
    }

    /**
     * Fired by ObviRoServerSocket right after it sends GRANTED and before the relay starts.
     */
    public static void setConnectedClient(SocketDto socketDto) {
        if (_onSetConnectedClientListener != null) {
            _onSetConnectedClientListener.onSetConnectedClient(socketDto);
        }
    }

    /**
     * Fired while the droid's connection is still open; ObviRoServerSocket closes it right after
     * this returns.
     */
    public static void setClientDisconnected(SocketDto socketDto) {
        if (_onSetClientDisconnectedListener != null) {
            _onSetClientDisconnectedListener.onSetClientDisconnected(socketDto);
        }
    }

    /**
     * The string is the binary data of the UDP DTO, passed on untouched.
     */
    public static void setBinaryImage(String reconImageToString) {
        if (_onSetBinaryImageListener != null) {
            _onSetBinaryImageListener.onSetBinaryImage(reconImageToString);
        }
    }

    /**
     * Fired on a UDP server error; nothing here clears state, and the listener decides what to
     * reset.
     */
    public static void unSetBinaryImage() {
        if (_onUnSetBinaryImageListener != null) {
            _onUnSetBinaryImageListener.onUnSetBinaryImage();
        }
    }

    public static void msgRelay(SocketDto socketDto) {
        if (_onMsgRelayInterfaceListener != null) {
            _onMsgRelayInterfaceListener.onMsgRelay(socketDto);
        }
    }

    /**
     * Fired on every MT=D report, after the first one has moved the DTO's relay to CTRL mode.
     */
    public static void messageDroidCheck(SocketDto socketDto, Context context) {
        if (_onMessageDroidCheckInterfaceListener != null) {
            _onMessageDroidCheckInterfaceListener.onMessageDroidCheck(socketDto, context);
        }
    }

    /**
     * Fired on a UDP server interruption, only while a droid is connected, and with that droid's
     * DTO rather than the UDP one.
     */
    public static void udpBinServerStatus(SocketDto socketDto) {
        if (_onUdpBinServerStatusListener != null) {
            _onUdpBinServerStatusListener.onUdpBinServerStatus(socketDto);
        }
    }

    /**
     * Like the other fire methods, this does nothing when no listener is set, so calls made before
     * registration are lost.
     */
    public static void connectionGranted(SocketDto socketDto, Context context) {
        if (_onConnectionGrantedInterfaceListener != null) {
            _onConnectionGrantedInterfaceListener.onConnectionGranted(socketDto, context);
        }
    }

    public static void connectionKeepAlive(SocketDto socketDto, Context context) {
        if (_onConnectionKeepAliveInterfaceListener != null) {
            _onConnectionKeepAliveInterfaceListener.onConnectionKeepAlive(socketDto, context);
        }
    }

    public static void messageCommand(SocketDto socketDto, Context context) {
        if (_onMessageCommandInterfaceListener != null) {
            _onMessageCommandInterfaceListener.onMessageCommand(socketDto, context);
        }
    }

    /**
     * The millisecond value is passed through unchanged.
     */
    public static void serialTimerTick(long millisUntilFinished) {
        if (_onSerialTimerTickInterfaceListener != null) {
            _onSerialTimerTickInterfaceListener.onSerialTimerTick(millisUntilFinished);
        }
    }

    public static void serialTimerFinish() {
        if (_onSerialTimerFinishInterfaceListener != null) {
            _onSerialTimerFinishInterfaceListener.onSerialTimerFinish();
        }
    }
}
