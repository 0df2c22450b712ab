package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.START_TRIGGER_TYPE (served by no registry):
 * when an inventory starts.
 */
public enum START_TRIGGER_TYPE
{
    START_TRIGGER_TYPE_IMMEDIATE
}
