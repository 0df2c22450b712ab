/*
 * Constants only, with no logic; the int fallbacks share one value, so a single comparison tells a
 * stored parameter from an unset one.
 */
package com.obrovik.usdk.parameters;

/**
 * Fallbacks of the grip reader's stored inventory parameters. -100 is RfidParameter's "not set",
 * so a parameter that was never stored is left out when the stored set is sent, and the reader
 * keeps its own value; "00000000" is the default access password, which is never sent.
 */
public class DefParameterProt {
    public static final int Session_Def = -100;
    public static final int Interval_Def = -100;
    public static final int dwellTime_Def = -100;
    public static final int ScanTime_Def = -100;
    public static final int QValue_Def = -100;
    public static final int IvtType_Def = -100;
    public static final int Memory_Def = -100;
    public static final int WordPtr_Def = -100;
    public static final int Length_Def = -100;
    public static final int Profile_Def = -100;
    public static final int Target_Def = -100;
    public static final int Range_Def = -100;
    public static final int Power_Def = -100;
    /**
     * RSSI is the one int fallback that is 0 rather than -100, so it does not read as unset.
     */
    public static final int RSSI_Def = 0;
    public static final String Password_Def = "00000000";
}
