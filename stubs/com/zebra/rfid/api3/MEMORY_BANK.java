package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.MEMORY_BANK (served by no registry):
 * the tag memory bank a pre-filter compares.
 */
public enum MEMORY_BANK
{
    MEMORY_BANK_EPC
}
