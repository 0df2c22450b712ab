/*
 * Holds no fields, so reset has nothing to clear.
 */
package co.kr.veldazo.sled;

/** The settings SerProtocol saved for a session; reset when a session starts. */
class SettingsHolder {
    void reset() {
    }
}
