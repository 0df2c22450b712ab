/*
 * Only begin and end read the module; the write steps send through sendValue without consulting
 * its result, report progress and always return true. writeOemRegEnd checks only what this
 * instance wrote: each write records its value, and the end reads back just those settings.
 */
package co.kr.veldazo.sled;

import android.os.Message;

/**
 * Writes the R2000 module's OEM registers for LBT and RF mode 4, through the protocol's OEM data
 * write (sendValue: address, then value), at the OEM addresses getOemSetting2 reads: the LBT OEM
 * part (348, setting 78; BTReader turns LBT on only when it reads 0x80BE0000) and the RF mode
 * (link profile, 140, setting 24; written as setLinkProfile writes it). Begin reads the LBT OEM
 * part (the module answers), end reads back what was written; the progress in percent of the
 * writes reaches the handler as MSG_WRITE_LBT_OEM. The LBT init puts the LBT OEM part back to 0.
 */
class RFOemRegUtils {
    private static final short LBT_OEM_ADDRESS = 348;
    private static final short RF_MODE_OEM_ADDRESS = 140;
    private static final int LBT_REGISTERED = 0x80BE0000;
    private static final int RF_MODE = 4;

    private final SerProtocol protocol;
    /**
     * null until written, so writeOemRegEnd skips the check for that register.
     */
    private Integer lbtWritten;
    private Integer rfModeWritten;

    RFOemRegUtils(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean writeOemRegBegin() {
        return protocol.getOemSetting2(78) != -1;
    }

    boolean writeLBTOemRegInit() {
        return writeLbt(0, 100);
    }

    boolean writeLBTAndRFMode4OemReg() {
        writeLbt(LBT_REGISTERED, 50);
        // Puts mode 4 in the second byte and 1 in the lowest: (4 << 8) | 1 = 0x401 = 1025.
        protocol.sendValue(RF_MODE_OEM_ADDRESS, (RF_MODE << 8 | 0x01) & 0xFFFFFFFFL);
        rfModeWritten = RF_MODE;
        return progress(100);
    }

    boolean writeOemRegEnd() {
        return (lbtWritten == null || protocol.getOemSetting2(78) == lbtWritten)
                && (rfModeWritten == null || protocol.getOemSetting2(24) == rfModeWritten);
    }

    private boolean writeLbt(int value, int percent) {
        // The mask turns the int into a non-negative long with the same 32 bits, so a value with
        // its top bit set, such as LBT_REGISTERED, is not sign-extended.
        protocol.sendValue(LBT_OEM_ADDRESS, value & 0xFFFFFFFFL);
        lbtWritten = value;
        return progress(percent);
    }

    private boolean progress(int percent) {
        Message msg = new Message();
        msg.what = 36;
        msg.arg1 = percent;
        protocol.dispatchToHandler(msg);
        return true;
    }
}
