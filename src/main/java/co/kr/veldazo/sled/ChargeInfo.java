package co.kr.veldazo.sled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

/**
 * Follows the sled on the handheld: the platform broadcasts when a sled is attached or detached,
 * and this receiver tells the protocol's handler (message 10 attached, 9 detached).
 */
class ChargeInfo {
    static final String ACTION_SLED_ATTACHED = "kr.co.bluebird.android.sled.SLED_ATTACHED";
    static final String ACTION_SLED_DETACHED = "kr.co.bluebird.android.sled.SLED_DETACHED";
    private static final int MSG_SLED_DETACHED = 9;
    private static final int MSG_SLED_ATTACHED = 10;

    private Context context;
    private Handler handler;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Handler target = handler;
            if (target != null) {
                target.sendEmptyMessage(ACTION_SLED_DETACHED.equals(intent.getAction()) ? MSG_SLED_DETACHED : MSG_SLED_ATTACHED);
            }
        }
    };

    ChargeInfo(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Points the receiver at a new context and handler; a running receiver moves with it. */
    void update(Context context, Handler handler) {
        boolean wasRegistered = registered;
        release();
        this.context = context;
        this.handler = handler;
        if (wasRegistered) {
            start();
        }
    }

    synchronized void start() {
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_SLED_ATTACHED);
        filter.addAction(ACTION_SLED_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    synchronized void release() {
        if (!registered) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already gone with its context
        }
        registered = false;
    }
}
