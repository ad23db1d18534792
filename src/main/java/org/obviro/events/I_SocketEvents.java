/*
 * Single-method callback contract for objects receiving a SocketEvents instance.
 */
package org.obviro.events;

public interface I_SocketEvents
{
    public void socketEventFired(SocketEvents socketEvents);
}
