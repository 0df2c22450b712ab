package co.kr.veldazo.sled;

/** The state of a USBSerProtocol session; one per session. */
class SessionState {
}
