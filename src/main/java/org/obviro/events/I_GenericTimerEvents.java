/*
 * Callback contract through which a timer event reaches a matching listener.
 */
package org.obviro.events;

public interface I_GenericTimerEvents
{
    public void genericTimerEventFired(GenericTimerEvents genericTimerEvents);
}
