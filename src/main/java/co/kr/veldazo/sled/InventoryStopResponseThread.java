/*
 * Adds nothing to SdResponseThread but its type; the constructor arguments pass straight through.
 */
package co.kr.veldazo.sled;

/** Waits for the reply to an inventory stop (USBSerProtocol). */
class InventoryStopResponseThread extends SdResponseThread {
    InventoryStopResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout);
    }
}
