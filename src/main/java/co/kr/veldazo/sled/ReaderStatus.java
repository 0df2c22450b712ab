package co.kr.veldazo.sled;

/** The reader's status as the sled reported it; SerProtocol keeps one per session. */
class ReaderStatus {
}
