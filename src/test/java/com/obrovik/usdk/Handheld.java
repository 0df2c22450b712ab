/*
 * Replaces two platform hooks so the SDK's grip handling can run in Robolectric. The first is the
 * uevent socket: a static queue links uevent(), called from the test thread, to the shadowed
 * nativeWaitForNextEvent, which blocks the framework's observer thread until an event is queued.
 * The second is the pogo node paths: the static node file answers both path getters of both
 * shadowed managers. Tests set node before the SDK asks for it and list the shadows they need in
 * @Config.
 */
package com.obrovik.usdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The handheld's platform in tests, as Robolectric shadows: the kernel's uevent socket under
 * UEventObserver (the framework's observer thread waits for the events a test sends), and the pogo
 * node, a sysfs file that only the handheld has and that the SDK names by fixed paths, pointed at a
 * file of the test.
 */
public class Handheld {
    /**
     * Static and set by each test before the SDK runs; the getters below read it on every call.
     */
    public static File node;
    private static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * The kernel reports a change of the device at this path.
     */
    public static void uevent(String devpath) {
        // Builds the kernel's message form: action@devpath, then NUL-terminated KEY=value fields.
        events.add("change@" + devpath + "\0ACTION=change\0DEVPATH=" + devpath + "\0");
    }

    @Implements(className = "android.os.UEventObserver", isInAndroidSdk = false)
    public static class Kernel {
        /**
         * With no native socket in tests, setup and the match calls below have nothing to do.
         */
        @Implementation
        protected static void nativeSetup() {
        }

        @Implementation
        protected static String nativeWaitForNextEvent() {
            try {
                // Blocks the observer thread until uevent() queues a message; an interrupt returns
                // null instead of throwing, since the native signature declares no exception.
                return events.take();
            } catch (InterruptedException e) {
                return null;
            }
        }

        @Implementation
        protected static void nativeAddMatch(String match) {
        }

        @Implementation
        protected static void nativeRemoveMatch(String match) {
        }
    }

    @Implements(className = "com.obrovik.uevent.observer.UEventManager", isInAndroidSdk = false)
    public static class GripNode {
        @Implementation
        protected String getPogoidEventPogoid() {
            // Both getters return the same file, so the grip state and its event path read one
            // content.
            return node.getPath();
        }

        @Implementation
        protected String getPogoidPogoid() {
            return node.getPath();
        }
    }

    @Implements(className = "com.obrovik.rfid.RfidReaderMange", isInAndroidSdk = false)
    public static class SledNode {
        @Implementation
        protected String getPogoidEventPogoid() {
            return node.getPath();
        }

        @Implementation
        protected String getPogoidPogoid() {
            return node.getPath();
        }
    }
}
