package co.kr.veldazo.sled;

/** USBSerProtocol's sled command helper, one per protocol; the commands themselves are the protocol's. */
class SdCommandHelper {
}
