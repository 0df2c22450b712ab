package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.TARGET (served by no registry):
 * the Gen2 flag a state-aware pre-filter acts on.
 */
public enum TARGET
{
    TARGET_INVENTORIED_STATE_S0
}
