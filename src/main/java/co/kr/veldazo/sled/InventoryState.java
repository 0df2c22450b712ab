/*
 * Plain fields with no locking of their own, and one pair of accessors for each saved value.
 */
package co.kr.veldazo.sled;

/**
 * The inventory settings BTReader saves before it overwrites them for a special inventory, and
 * whether they are saved, so a later stop can restore them.
 */
class InventoryState {
    private int mpOff, mAc, mOpt, mSel, qMode, tqSleep, txWait, selTagData;
    private boolean saved;

    /**
     * Clears the saved values but not the saved flag, so needsSettingsRestore keeps its answer
     * until setSaved changes it.
     */
    void reset() {
        mpOff = mAc = mOpt = mSel = qMode = tqSleep = txWait = selTagData = 0;
    }

    /**
     * Reflects only the flag; the values may all be 0 and still count as saved.
     */
    boolean needsSettingsRestore() { return saved; }
    void setSaved(boolean saved) { this.saved = saved; }
    int getMpOff() { return mpOff; }
    void setMpOff(int v) { mpOff = v; }
    int getMAc() { return mAc; }
    void setMAc(int v) { mAc = v; }
    int getMOpt() { return mOpt; }
    void setMOpt(int v) { mOpt = v; }
    int getMSel() { return mSel; }
    void setMSel(int v) { mSel = v; }
    int getQMode() { return qMode; }
    void setQMode(int v) { qMode = v; }
    int getTqSleep() { return tqSleep; }
    void setTqSleep(int v) { tqSleep = v; }
    int getTxWait() { return txWait; }
    void setTxWait(int v) { txWait = v; }
    int getSelTagData() { return selTagData; }
    void setSelTagData(int v) { selTagData = v; }
}
