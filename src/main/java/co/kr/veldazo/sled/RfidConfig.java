/*
 * Holds six RF settings as plain ints read through getters; only loadDefaults writes them.
 */
package co.kr.veldazo.sled;

/**
 * The RF defaults SerProtocol writes to an E710 module, by the setting each goes to: Q 1 (33),
 * session 0 (52), 50 (19), toggle 1 (51), link profile 1 (40) and 30 (31, sent times ten): the
 * values BTReader restores its sled to.
 */
class RfidConfig {
    private int qValue, session, target, toggle, linkProfile, dutyCycle;

    /**
     * The fields stay 0 until this is called, because the constructor does not call it, unlike
     * SledConfig's.
     */
    void loadDefaults() {
        qValue = 1;
        session = 0;
        target = 50;
        toggle = 1;
        linkProfile = 1;
        dutyCycle = 30;
    }

    int getQValue() { return qValue; }
    int getSession() { return session; }
    int getTarget() { return target; }
    int getToggle() { return toggle; }
    int getLinkProfile() { return linkProfile; }
    int getDutyCycle() { return dutyCycle; }
}
