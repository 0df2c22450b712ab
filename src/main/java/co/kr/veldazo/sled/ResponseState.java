package co.kr.veldazo.sled;

/** The state of the reply USBSerProtocol waits for; one per session. */
class ResponseState {
}
