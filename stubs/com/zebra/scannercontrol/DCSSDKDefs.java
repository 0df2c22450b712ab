package com.zebra.scannercontrol;

/**
 * Stand-in for the scanner SDK class com.zebra.scannercontrol.DCSSDKDefs (served by no registry):
 * the command opcodes, results, operational modes and event bits of the scanner SDK.
 */
public class DCSSDKDefs
{
    public enum DCSSDK_COMMAND_OPCODE
    {
        DCSSDK_DEVICE_PULL_TRIGGER
    }

    public enum DCSSDK_RESULT
    {
        DCSSDK_RESULT_SUCCESS, DCSSDK_RESULT_FAILURE
    }

    public enum DCSSDK_MODE
    {
        DCSSDK_OPMODE_USB_CDC, DCSSDK_OPMODE_BT_LE, DCSSDK_OPMODE_BT_NORMAL
    }

    /** Each event is one bit of the mask handed to SDKHandler.dcssdkSubsribeForEvents. */
    public enum DCSSDK_EVENT
    {
        DCSSDK_EVENT_SCANNER_APPEARANCE(1),
        DCSSDK_EVENT_SCANNER_DISAPPEARANCE(2),
        DCSSDK_EVENT_SESSION_ESTABLISHMENT(4),
        DCSSDK_EVENT_SESSION_TERMINATION(8),
        DCSSDK_EVENT_BARCODE(16);

        public final int value;

        DCSSDK_EVENT(int value)
        {
            this.value = value;
        }
    }
}
