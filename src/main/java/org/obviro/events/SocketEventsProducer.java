/*
 * Process-wide static registry of SocketEventsListener objects that passes each event to the
 * listeners whose type matches. Registration methods are synchronized. Dispatch iterates a
 * copy-on-write list, so listeners added or removed during a dispatch, including by a listener's
 * own callback, do not disturb the loop in progress.
 */
package org.obviro.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketEventsProducer {
	/**
	 * Class to implement a client/server socket system using events
	 * --------------------------------------------------------------------
     */

	private static List<SocketEventsListener> _socketEventsListeners = new CopyOnWriteArrayList<SocketEventsListener>();

	/**
	 * There is no duplicate check, so a listener added twice is called twice for each matching
	 * event.
	 */
	public synchronized static void addSocketEventsListener(SocketEventsListener l) {
		_socketEventsListeners.add(l);
	}

	/**
	 * List.remove drops only the first occurrence of a listener that was added more than once.
	 */
	public synchronized static void removeSocketEventsListener(SocketEventsListener l){
		if(_socketEventsListeners.contains(l)){
			_socketEventsListeners.remove(l);
		}		
	}
	
	public synchronized static void removeSocketEventsListeners(){
		_socketEventsListeners.clear();		
	}

	public static void notifySocketEventsListeners(SocketEvents socketEvents){
        for (SocketEventsListener currentSocketEventsListener : _socketEventsListeners) {
            if(currentSocketEventsListener.getSocketEventType().equals(socketEvents.getSocketEventType())){
                currentSocketEventsListener.socketEventFired(socketEvents);
            }
        }
	}


}
