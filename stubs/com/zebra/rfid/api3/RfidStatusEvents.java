package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.RfidStatusEvents (served by no registry):
 * a status event of a reader, such as the loss of its link.
 */
public class RfidStatusEvents
{
    public final StatusData StatusEventData;

    RfidStatusEvents(STATUS_EVENT_TYPE type)
    {
        StatusEventData = new StatusData(type);
    }

    public static class StatusData
    {
        private final STATUS_EVENT_TYPE type;

        StatusData(STATUS_EVENT_TYPE type)
        {
            this.type = type;
        }

        public STATUS_EVENT_TYPE getStatusEventType()
        {
            return type;
        }
    }
}
