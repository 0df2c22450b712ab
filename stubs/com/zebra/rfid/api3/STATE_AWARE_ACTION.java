package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.STATE_AWARE_ACTION (served by no registry):
 * the Gen2 flag a state-aware pre-filter sets on matching and other tags.
 */
public enum STATE_AWARE_ACTION
{
    STATE_AWARE_ACTION_INV_A_NOT_INV_B
}
