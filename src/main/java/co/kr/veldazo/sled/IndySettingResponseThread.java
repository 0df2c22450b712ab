/*
 * Adds nothing to SdResponseThread but its type; protocol and timeout pass straight through.
 */
package co.kr.veldazo.sled;

/** Waits for the reply to a setting written to or read from the RF module. */
class IndySettingResponseThread extends SdResponseThread {
    IndySettingResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout);
    }
}
