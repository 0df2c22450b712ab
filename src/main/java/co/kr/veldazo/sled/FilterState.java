package co.kr.veldazo.sled;

/** The tag filter USBSerProtocol applies; one per session. */
class FilterState {
}
