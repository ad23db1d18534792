/*
 * Base listener for binary events that stores the type it wants; the producer compares that type
 * with each event's type, and the callback does nothing unless overridden.
 */
package org.obviro.events;

import android.util.Log;

public class BinaryEventsListener implements I_BinaryEvents
{
    private static final String LOG_TAG = "BinaryEventsListener";

    private String _binaryEventType;

    @Override
    public void binaryEventFired(BinaryEvents binaryEvents)
    {
    }

    /**
     * A null eventId makes dispatch throw NullPointerException, since the producer calls equals on
     * this type.
     */
    public BinaryEventsListener(String eventId)
    {
        this.setBinaryEventType(eventId);
        Log.i(LOG_TAG, "BinaryEventsListener: ***");
    }

    //*** attributes

    public String getBinaryEventType()
    {
        return _binaryEventType;
    }

    public void setBinaryEventType(String binaryEventType)
    {
        this._binaryEventType = binaryEventType;
    }
}
