/*
 * Event record and constant set for socket activity. Each event pairs a type string, which picks
 * the listeners, with an event string naming what happened, and carries the SocketDto it concerns.
 * The static notifySocketEventsListeners builds one record and hands it to SocketEventsProducer.
 * The producer calls only the registered listeners whose type equals the record's type,
 * synchronously on the caller's thread. The constants fall into groups, each led by a TYPE value
 * followed by the event values used with it.
 */
package org.obviro.events;

import java.io.Serializable;

import org.obviro.dtos.SocketDto;

public class SocketEvents implements Serializable {
	/* Class to implement a Client/Server socket-like system using events */	
	private static final long serialVersionUID = 1L;

    /**
     * Listeners are matched against these constants' string values with equals, so a listener
     * built with "TYPE_LISTENER" receives only events whose type is exactly that text.
     */
    public static final String SOCKET_EVENT_TYPE_TCP_TXT_LISTENER = "TYPE_LISTENER";
	public static final String SOCKET_EVENT_TCP_TXT_LISTENER_RUNNING = "LISTENER_RUNNING";
	public static final String SOCKET_EVENT_TCP_TXT_LISTENER_STANDBY = "LISTENER_STANDBY";
	public static final String SOCKET_EVENT_TCP_TXT_LISTENER_ERROR = "LISTENER_ERROR";
	public static final String SOCKET_EVENT_TCP_TXT_LISTENER_CANCELLED = "LISTENER_CANCELLED";
	public static final String SOCKET_EVENT_TCP_TXT_LISTENER_MESSAGE_INCOMING = "LISTENER_MESSAGE_INCOMING";

    public static final String SOCKET_EVENT_TYPE_TCP_TXT_SENDER = "MSG_TYPE_SENDER";
	public static final String SOCKET_EVENT_TCP_TXT_SENDER_STANDBY = "MSG_SENDER_STANDBY";
	public static final String SOCKET_EVENT_TCP_TXT_SENDER_MESSAGE_SENT = "MSG_SENDER_MESSAGE_SENT";
	public static final String SOCKET_EVENT_MSG_SENDER_MESSAGE_SENDING = "MSG_SENDER_MESSAGE_SENDING";
    public static final String SOCKET_EVENT_MSG_SENDER_ERROR = "MSG_SENDER_ERROR";
	public static final String SOCKET_EVENT_TCP_TXT_CLIENT_CONNECTION = "CLIENT_CONNECTION";

    public static final String SOCKET_EVENT_TYPE_TCP_TXT_SERVER = "MSG_TYPE_SERVER";
    public static final String SOCKET_EVENT_TCP_TXT_SERVER_LISTENING = "MSG_SERVER_LISTENING";
    public static final String SOCKET_EVENT_TCP_TXT_SERVER_CONNECTION_ACCEPTED = "MSG_SERVER_CONNECTION_ACCEPTED";
    public static final String SOCKET_EVENT_TCP_TXT_SERVER_ERROR = "MSG_SERVER_ERROR";
    public static final String SOCKET_EVENT_MSG_SERVER_STANDBY = "MSG_SERVER_STANDBY";


    public static final String SOCKET_EVENT_TYPE_TCP_TXT_CLIENT = "TYPE_CLIENT";
	public static final String SOCKET_EVENT_TCP_TXT_CLIENT_CONNECTING = "CLIENT_CONNECTING";
    public static final String SOCKET_EVENT_TCP_TXT_CLIENT_STANDBY = "CLIENT_STANDBY";
	public static final String SOCKET_EVENT_TCP_TXT_CLIENT_ERROR = "CLIENT_ERROR";

    public static final String SOCKET_EVENT_TYPE_BIN_SERVER = "BIN_TYPE_SERVER";
    public static final String SOCKET_EVENT_BIN_SERVER_STANDBY = "BIN_SERVER_STANDBY";
    public static final String SOCKET_EVENT_BIN_SERVER_LISTENING = "BIN_SERVER_LISTENING";
    public static final String SOCKET_EVENT_BIN_SERVER_INTERRUPTED = "BIN_SERVER_INTERRUPTED";
    public static final String SOCKET_EVENT_BIN_SERVER_CONNECTION_ACCEPTED = "BIN_SERVER_CONNECTION_ACCEPTED";
    public static final String SOCKET_EVENT_BIN_SERVER_ERROR = "BIN_SERVER_ERROR";

    public static final String SOCKET_EVENT_TYPE_BIN_SENDER = "BIN_TYPE_SENDER";
    public static final String SOCKET_EVENT_BIN_SENDER_STANDBY = "BIN_SENDER_STANDBY";
    public static final String SOCKET_EVENT_BIN_SENDER_MESSAGE_SENDING = "BIN_SENDER_MESSAGE_SENDING";
    /**
     * A listener comparing getSocketEvent sees this value, "BIN_SENDER_MESSAGE_SENT", not the
     * constant's name; TcpBinSender fires it after a completed transfer.
     */
    public static final String SOCKET_EVENT_BIN_SENDER_BINARY_SENT = "BIN_SENDER_MESSAGE_SENT";
    public static final String SOCKET_EVENT_BIN_SENDER_ERROR = "BIN_SENDER_ERROR";

    public static final String SOCKET_EVENT_CTRL_RELAY_START = "CTRL_RELAY_START";
    public static final String SOCKET_EVENT_CLIENT_CONNECTED = "CLIENT_CONNECTED";
    public static final String SOCKET_EVENT_CLIENT_DISCONNECTED = "CLIENT_DISCONNECTED";

    public static final String SOCKET_EVENT_TYPE_SOCKET_CONNECTION_CHECK = "TYPE_SOCKET_CONNECTION_CHECK";
    public static final String SOCKET_EVENT_SOCKET_CONNECTION_CHECK_KO = "SOCKET_CONNECTION_CHECK_KO";
    public static final String SOCKET_EVENT_SOCKET_CONNECTION_CHECK_OK = "SOCKET_CONNECTION_CHECK_OK";



	/**
	 * Selects which listeners get the event; the producer calls equals on each listener's type
	 * with this value, so a null here reaches no listener.
	 */
	private String _socketEventType;

	/**
	 * Names what happened within the chosen type; the producer never looks at it, so listeners
	 * branch on it themselves.
	 */
	private String _socketEvent;



	/**
	 * Payload handed to every matching listener; all of them receive the same object, so one
	 * listener changing it affects the others and the sender.
	 */
	private SocketDto _socketDto;


	/**
	 * Example: passing SOCKET_EVENT_TYPE_BIN_SENDER and SOCKET_EVENT_BIN_SENDER_ERROR builds one
	 * record with type "BIN_TYPE_SENDER" and event "BIN_SENDER_ERROR". The call returns only after
	 * every listener registered for "BIN_TYPE_SENDER" has run.
	 */
	public static void notifySocketEventsListeners (SocketDto socketDto, String socketType, String socketEvent){
		SocketEvents socketEvents = new SocketEvents();
		socketEvents.setSocketEventType(socketType);
		socketEvents.setSocketEvent(socketEvent);
		socketEvents.setSocketDto(socketDto);
		SocketEventsProducer.notifySocketEventsListeners(socketEvents);
	}


	public String getSocketEventType() {
		return _socketEventType;
	}

	public void setSocketEventType(String socketEventType) {
		this._socketEventType = socketEventType;
	}

	public String getSocketEvent() {
		return _socketEvent;
	}

	public void setSocketEvent(String socketEvent) {
		this._socketEvent = socketEvent;
	}

	public SocketDto getSocketDto() {
		return _socketDto;
	}

	public void setSocketDto(SocketDto socketDto) {
		this._socketDto = socketDto;
	}
}
