package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.FILTER_ACTION (served by no registry):
 * what a pre-filter does with the tags it matches.
 */
public enum FILTER_ACTION
{
    FILTER_ACTION_STATE_AWARE
}
