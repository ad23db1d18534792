/*
 * Callback contract through which a broadcast event reaches a listener.
 */
package org.obviro.events;

public interface I_BroadCastEvents
{
    public void broadCastEventFired(BroadCastEvents broadCastEvents);
}
