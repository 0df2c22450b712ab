package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.ENUM_TRIGGER_MODE (served by no registry):
 * the trigger mode a reader's trigger drives.
 */
public enum ENUM_TRIGGER_MODE
{
    RFID_MODE,
    BARCODE_MODE
}
