package co.kr.veldazo.sled;

/**
 * Writes a DYN (dynamic RF mode) profile to the RF module. The profile exchange is not part of
 * this build: every step answers false, so the update ends with the failure its caller reports.
 */
class DynProfileUpdater {
    private final SerProtocol protocol;

    DynProfileUpdater(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean beginUpdate() { return false; }
    boolean writeProfile() { return false; }
    boolean writeProfile(String path) { return false; }
    boolean writeDefaultProfile() { return false; }
    boolean endUpdate() { return false; }
}
