package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK interface com.zebra.rfid.api3.RfidEventsListener (served by no registry):
 * receives a reader's read and status events.
 */
public interface RfidEventsListener
{
    void eventReadNotify(RfidReadEvents events);

    void eventStatusNotify(RfidStatusEvents events);
}
