/*
 * Each step wraps one SerProtocol send of a fixed command and is true only when that send answers
 * 0. The three write variants differ only in where the profile bytes come from, and all of them
 * reach FirmwareUpdater.stream behind the two-byte head 00 21. writeProfile reads the reader's DYN
 * values at the moment it is called, so values set after that call are not sent.
 */
package co.kr.veldazo.sled;

/**
 * Writes a DYN (dynamic RF mode) profile to the RF module, through the module's update exchange
 * as FirmwareUpgradeUtils sends the module's image, each step answered by the module: begin
 * (0x20; the profile is not known yet, so no checksum), the profile in data packets (0x21, 44
 * bytes each; the progress in percent reaches the handler as MSG_UPDATE_DYN_MAC) and end (0x22).
 * A profile is a file's bytes, or the DYN values (RF mode, start Q, mode sequence, min/max Q per
 * mode; 4 bytes each, high byte first): those the reader holds, or, for the default profile,
 * those of settings never set.
 */
class DynProfileUpdater {
    private final SerProtocol protocol;

    DynProfileUpdater(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean beginUpdate() {
        return protocol.sendShortCommand(new byte[]{0x00, 0x20}) == 0;
    }

    boolean writeProfile() {
        return write(profile(protocol.radioSettings));
    }

    boolean writeProfile(String path) {
        // Sends the whole file; a path that cannot be opened gives a null image, which stream
        // turns into false before anything is sent.
        return write(FirmwareUpdater.slice(FirmwareUpdater.open(path), 0, -1));
    }

    boolean writeDefaultProfile() {
        return write(profile(new RadioSettings()));
    }

    boolean endUpdate() {
        return protocol.sendLongCommand(new byte[]{0x00, 0x22}) == 0;
    }

    private boolean write(byte[] profile) {
        return FirmwareUpdater.stream(protocol, profile, new byte[]{0x00, 0x21}, protocol::sendMediumCommand, 33);
    }

    /**
     * Packs four ints into 16 bytes, most significant byte first: a DynRfMode of 0x0102 gives 00
     * 00 01 02 at offsets 0..3. A fresh RadioSettings gives sixteen zero bytes, which fit in one
     * data packet of 18 bytes.
     */
    private static byte[] profile(RadioSettings settings) {
        int[] values = {settings.getDynRfMode(), settings.getDynStartQ(), settings.getDynModeSequence(),
                settings.getDynMinMaxQPerMode()};
        byte[] profile = new byte[4 * values.length];
        for (int i = 0; i < profile.length; i++) {
            profile[i] = (byte) (values[i / 4] >> (24 - 8 * (i % 4)));
        }
        return profile;
    }
}
