/*
 * All state is one static map shared across the process, so keys must be unique across every
 * command in flight. getContent returns null for a missing key, and an entry stays until remove or
 * clearMap drops it.
 */
package com.obrovik.usdk.io.queue;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The reply mailbox: the parse thread files each command reply under the command's key, and the
 * waiting caller takes it from there. A newer reply under the same key replaces the older one.
 */
public class CacheData {
    private static final ConcurrentHashMap<Integer, String> map = new ConcurrentHashMap<>();

    public static void add(int key, String content) {
        map.put(key, content);
    }

    public static String getContent(int key) {
        return map.get(key);
    }

    public static boolean isContains(int key) {
        return map.containsKey(key);
    }

    public static void remove(int key) {
        map.remove(key);
    }

    public static void clearMap() {
        map.clear();
    }
}
