package co.kr.veldazo.sled;

/**
 * Writes the RF module's OEM registers for LBT and RF mode 4. The OEM register exchange is not
 * part of this build: every step answers false, so the caller reports the write as failed.
 */
class RFOemRegUtils {
    private final SerProtocol protocol;

    RFOemRegUtils(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean writeOemRegBegin() { return false; }
    boolean writeLBTOemRegInit() { return false; }
    boolean writeLBTAndRFMode4OemReg() { return false; }
    boolean writeOemRegEnd() { return false; }
}
