/*
 * Adds only a type to SdResponseThread; its arguments pass straight through.
 */
package co.kr.veldazo.sled;

/** Waits for the reply to an inventory stop (SerProtocol). */
class InvResponseThread extends SdResponseThread {
    InvResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout);
    }
}
