/*
 * Base listener that stores the event type it subscribes to and ignores events; subclasses
 * override socketEventFired to react.
 */
package org.obviro.events;

public class SocketEventsListener implements I_SocketEvents {
	private String _socketEventType;	
	
    /**
     * The type must not be null, because the producer calls equals on it for every event
     * dispatched.
     */
    public SocketEventsListener(String socketEventType){
        super();
        this.setSocketEventType(socketEventType);
    }


    @Override
    public void socketEventFired(SocketEvents socketEvents) {
    
    }

	public String getSocketEventType() {
		return _socketEventType;
	}

	public void setSocketEventType(String socketEventType) {
		this._socketEventType = socketEventType;
	}
}
