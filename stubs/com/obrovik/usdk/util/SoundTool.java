package com.obrovik.usdk.util;

/**
 * Stand-in for the reader's beep per tag (a sound pool on the handheld): the beep is on, and
 * playing it makes no sound here.
 */
public class SoundTool {
    private static final SoundTool instance = new SoundTool();

    public static SoundTool getInstance() {
        return instance;
    }

    public boolean getEnable() {
        return true;
    }

    public void playSound(int id) {
    }

    public void release() {
    }
}
