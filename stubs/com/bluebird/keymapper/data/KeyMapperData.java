package com.bluebird.keymapper.data;

/** Stand-in for the platform key mapper's mapping entry: the key a source key is sent as. */
public class KeyMapperData {
    private final int targetKey;

    public KeyMapperData(int targetKey) {
        this.targetKey = targetKey;
    }

    public int getTargetKey() {
        return targetKey;
    }
}
