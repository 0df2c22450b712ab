package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.STOP_TRIGGER_TYPE (served by no registry):
 * when an inventory stops.
 */
public enum STOP_TRIGGER_TYPE
{
    STOP_TRIGGER_TYPE_IMMEDIATE
}
