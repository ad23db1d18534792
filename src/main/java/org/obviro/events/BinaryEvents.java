/*
 * Event object for binary notifications, holding a type, an event string, the SocketDto it
 * concerns and an optional byte payload. The static notify method builds one and hands it to
 * BinaryEventsProducer, which delivers it synchronously to listeners registered for the same type.
 * The byte payload is not set on that path and stays null.
 */
package org.obviro.events;

import java.io.Serializable;

import org.obviro.dtos.SocketDto;

public class BinaryEvents implements Serializable
{
    private static final long serialVersionUID = 3L;

    /**
     * A listener constructed with this same string receives events of this type.
     */
    public static final String BINARY_EVENT_TYPE_CAMERA = "TYPE_CAMERA";

    /**
     * Runs on the caller's thread and returns only after every matching listener has run.
     */
    public static void notifyBinaryEventsListeners(SocketDto socketDto, String binaryEventType, String binaryEvent)
    {
        BinaryEvents binaryEvents = new BinaryEvents();
        binaryEvents.setBinaryEventType(binaryEventType);
        binaryEvents.setBinaryEvent(binaryEvent);
        binaryEvents.setSocketDto(socketDto);

        BinaryEventsProducer.notifyBinaryEventsListeners(binaryEvents);
    }

    private String _binaryEvent;
    private String _binaryEventType;
    private SocketDto _socketDto;
    private byte[] 	_binaryData;

    public String getBinaryEventType()
    {
        return _binaryEventType;
    }

    public void setBinaryEventType(String binaryEventType)
    {
        this._binaryEventType = binaryEventType;
    }

    public String getBinaryEvent()
    {
        return _binaryEvent;
    }

    public void setBinaryEvent(String binaryEvent)
    {
        this._binaryEvent = binaryEvent;
    }

    public SocketDto getSocketDto()
    {
        return _socketDto;
    }

    public void setSocketDto(SocketDto socketDto)
    {
        this._socketDto = socketDto;
    }

    public byte[] getBinaryData()
    {
        return _binaryData;
    }

    public void setBinaryData(byte[] binaryData)
    {
        this._binaryData = binaryData;
    }
}
