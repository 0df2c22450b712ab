package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK enum com.zebra.rfid.api3.ENUM_TRANSPORT (served by no registry):
 * the transports a Readers instance lists readers on.
 */
public enum ENUM_TRANSPORT
{
    SERVICE_SERIAL, SERVICE_USB, BLUETOOTH
}
