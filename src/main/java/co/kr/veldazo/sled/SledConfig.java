/*
 * Six setting values kept as ints; loadDefaults fills them when the object is made and again on
 * every later call.
 */
package co.kr.veldazo.sled;

/**
 * The settings a protocol writes back after the sled restarts (settings 19, 31, 33 and 40 as
 * the sled numbers them), loaded with the values BTReader restores its sled to: 50, 300, Q
 * 1/0/15 and 1.
 */
class SledConfig {
    private int setting19, setting31, setting33First, setting33Second, setting33Third, setting40;

    SledConfig() {
        loadDefaults();
    }

    void loadDefaults() {
        setting19 = 50;
        // Setting 31 holds 300, the figure RfidConfig keeps as 30 and sends times ten.
        setting31 = 300;
        setting33First = 1;
        setting33Second = 0;
        setting33Third = 15;
        setting40 = 1;
    }

    int getSetting19() { return setting19; }
    int getSetting31() { return setting31; }
    int getSetting33First() { return setting33First; }
    int getSetting33Second() { return setting33Second; }
    int getSetting33Third() { return setting33Third; }
    int getSetting40() { return setting40; }
}
