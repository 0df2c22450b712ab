/*
 * Call initContext, then initScreenReceiver; without a stored context the receiver setup does
 * nothing. Each broadcast updates the cached screen flag before the SDK manager is called, so
 * getScreenStatus already returns the new state inside that call.
 */
package com.obrovik.usdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.obrovik.usdk.RFIDSDKManager;

import java.lang.reflect.Method;

/**
 * The SDK's screen watcher: it follows the platform's screen on/off broadcasts,
 * answers whether the screen is on, and hands each change to RFIDSDKManager's screenOn/screenOFF,
 * which reconnect or release the reader.
 */
public class ScreenUtils {
    private static final ScreenUtils instance = new ScreenUtils();
    private Context context;
    private volatile boolean screenOn = true;
    private BroadcastReceiver receiver;

    public static ScreenUtils getInstance() {
        return instance;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // With no PowerManager the screen is taken as on, the same as the field's starting value.
        screenOn = powerManager == null || powerManager.isInteractive();
    }

    public synchronized void initScreenReceiver() {
        if (receiver != null || context == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than screen-on counts as off; the filter lets only the two
                // actions through.
                screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                call(screenOn ? "screenOn" : "screenOFF");
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public synchronized void cancelScreenReceiver() {
        if (receiver != null) {
            // context is always set when receiver is, since registration needed it.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public boolean getScreenStatus() {
        return screenOn;
    }

    /**
     * Looks the no-argument method up by name on every call; if the method is missing or throws,
     * the exception is printed and swallowed, so that screen change goes unheard.
     */
    private static void call(String name) {
        try {
            Method method = RFIDSDKManager.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(RFIDSDKManager.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
