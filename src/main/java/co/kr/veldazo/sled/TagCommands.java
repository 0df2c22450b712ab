/*
 * Holds no fields, so setDefault has nothing to restore.
 */
package co.kr.veldazo.sled;

/** The tag access commands USBSerProtocol prepares; set back to their defaults per session. */
class TagCommands {
    void setDefault() {
    }
}
