package co.kr.veldazo.sled;

/** The action a sled switch (mode key) triggers; RadioSettings keeps the one set, if any. */
class SwitchActionCommand {
}
