package co.kr.veldazo.sled;

/** Kind of a request USBSerProtocol.RequestInfo describes; the SDK queues no request kinds. */
enum RequestType {
}
