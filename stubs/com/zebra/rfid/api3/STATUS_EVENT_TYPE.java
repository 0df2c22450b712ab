package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.STATUS_EVENT_TYPE (served by no registry):
 * the kind of a reader status event.
 */
public enum STATUS_EVENT_TYPE
{
    DISCONNECTION_EVENT
}
