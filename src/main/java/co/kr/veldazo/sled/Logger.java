package co.kr.veldazo.sled;

/** The name part of the SDK logs under; it is DebugLog. */
class Logger extends DebugLog {
}
