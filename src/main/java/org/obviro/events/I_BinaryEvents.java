/*
 * Callback contract through which a binary event reaches a listener.
 */
package org.obviro.events;

public interface I_BinaryEvents
{
    public void binaryEventFired(BinaryEvents binaryEvents);
}
