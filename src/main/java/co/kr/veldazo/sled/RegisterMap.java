package co.kr.veldazo.sled;

/** The RF module registers a session has read; SerProtocol keeps one per session. */
class RegisterMap {
}
