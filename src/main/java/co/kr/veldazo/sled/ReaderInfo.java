package co.kr.veldazo.sled;

/** The reader's identity as the sled reported it; SerProtocol keeps one per session. */
class ReaderInfo {
}
