/*
 * Callback contract through which a settings event reaches its listener.
 */
package org.obviro.events;

public interface I_ObviRoEvents
{
    public void obviRoEventFired(ObviRoEvents obviRoEvents);
}
