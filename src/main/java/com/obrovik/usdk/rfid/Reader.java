/*
 * Plain static fields with no synchronization, read and written directly by callers; the firmware
 * fields start at 0 and an empty string until a read fills them.
 */
package com.obrovik.usdk.rfid;

import com.rfid.transpacket.ReaderHelp;

/**
 * Process-wide state of the royalRay reader: the reader library itself and what was last read
 * from the module. mReaderType stays -1 until the module type has been read once.
 */
public class Reader {
    public static ReaderHelp RRlib = new ReaderHelp();
    public static int mReaderType = -1;
    public static double mfirmare = 0;
    public static String mfirmareString = "";
    public static int EX10ChipType = -1;
    public static String EX10ChipFirmware = "";
}
