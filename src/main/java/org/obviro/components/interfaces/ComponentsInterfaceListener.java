/*
 * Callback base for the static components bus; a subclass is registered per callback in
 * ComponentsInterfaceProducer, which invokes it synchronously on the firing thread.
 */
package org.obviro.components.interfaces;

import android.content.Context;

import org.obviro.dtos.SocketDto;

/**
 * Base listener for the components bus: every callback is empty, so a registered listener
 * overrides only the ones it handles.
 */
public class ComponentsInterfaceListener {

    public void onSetConnectedClient(SocketDto socketDto) {
    }

    public void onSetClientDisconnected(SocketDto socketDto) {
    }

    public void onSetBinaryImage(String reconImageToString) {
    }

    public void onUnSetBinaryImage() {
    }

    public void onMsgRelay(SocketDto socketDto) {
    }

    /**
     * In ObviRoServerSocket, the context passed here is that view's own getContext().
     */
    public void onMessageDroidCheck(SocketDto socketDto, Context context) {
    }

    public void onUdpBinServerStatus(SocketDto socketDto) {
    }

    public void onConnectionGranted(SocketDto socketDto, Context context) {
    }

    public void onConnectionKeepAlive(SocketDto socketDto, Context context) {
    }

    public void onMessageCommand(SocketDto socketDto, Context context) {
    }

    /**
     * Receives the millisecond count passed to ComponentsInterfaceProducer.serialTimerTick,
     * unchanged.
     */
    public void onSerialTimerTick(long millisUntilFinished) {
    }

    public void onSerialTimerFinish() {
    }
}
