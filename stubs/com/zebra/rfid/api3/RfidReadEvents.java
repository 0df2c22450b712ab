package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.RfidReadEvents (served by no registry):
 * tells a listener that reads are waiting in the reader (it carries no tag data here).
 */
public class RfidReadEvents
{
}
