package com.zebra.scannercontrol;

/**
 * Stand-in for the scanner SDK class com.zebra.scannercontrol.FirmwareUpdateEvent (served by no
 * registry): the parameter type of a delegate callback; the stand-in never sends one.
 */
public class FirmwareUpdateEvent
{
}
