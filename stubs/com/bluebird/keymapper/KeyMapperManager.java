package com.bluebird.keymapper;

import com.bluebird.keymapper.data.KeyMapperData;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform key mapper service ("keymapper"): a table of source key to target key. */
public class KeyMapperManager {
    private final Map<Integer, Integer> mapping = new HashMap<>();

    public synchronized KeyMapperData getKeyMapping(int key) {
        Integer target = mapping.get(key);
        return target == null ? null : new KeyMapperData(target);
    }

    public synchronized void setKeyMapping(int key, int target) {
        mapping.put(key, target);
    }

    public synchronized void removeKeyMapSetting(int key) {
        mapping.remove(key);
    }
}
