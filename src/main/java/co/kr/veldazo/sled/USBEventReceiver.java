/*
 * Listens once for the USB permission broadcast and passes the granted flag to a listener.
 * register() adds the receiver on the current context, unregistering any earlier registration
 * first, and unregister() removes it when the registered flag is set. When the broadcast arrives,
 * the receiver calls the listener and then unregisters itself. That path does not clear the
 * registered flag, so a later unregister() still tries to remove it and catches the
 * IllegalArgumentException. reinit swaps the context and listener after unregistering from the old
 * context.
 */
package co.kr.veldazo.sled;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

public class USBEventReceiver {
    private final static String logTag = USBEventReceiver.class.getSimpleName();
    /**
     * Both the intent filter and the incoming intent's action must equal this string for onReceive
     * to act.
     */
    final static String ACTION_USB_PERMISSION = "kr.co.bluebird.android.sled.USB_PERMISSION";

    private BroadcastReceiver permissionReceiver;
    private Context context;
    private USBPermissionListener listener;
    private boolean registered;

    public USBEventReceiver( Context ctx, USBPermissionListener listener) {
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                    // Locks on the anonymous receiver object, so calls to onReceive on this
                    // receiver run one at a time.
                    synchronized (this) {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A missing grant extra counts as denied.
                        boolean grantedPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

                        if (USBEventReceiver.this.listener != null) {
                            Logger.log(0,true,logTag, "@Callback::onPermissionResult");
                            USBEventReceiver.this.listener.onUSBPermissionResult(grantedPermission);
                        } else {
                            Logger.log(0,true,logTag, "@Callback listener is NULL");
                        }
                        try {
                            // Uses whatever context is current, which after reinit may differ from
                            // the context that registered the receiver, and ignores any exception
                            // from the call.
                            USBEventReceiver.this.context.unregisterReceiver(permissionReceiver);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        };

        this.context = ctx;
        this.listener = listener;
        registered = false;
    }

    /**
     * Unregisters before the swap so the receiver is removed from the old context; registered ends
     * up false, so register() has to be called again.
     */
    public void reinit(Context ctx, USBPermissionListener listener) {
        unregister();

        this.context = ctx;
        this.listener = listener;
    }

    @SuppressLint("WrongConstant")
    protected void register() {
        Logger.log(3,false,logTag, "@registerUSBReceiver");

        // Removes the earlier registration first, so the receiver is never registered twice.
        if(registered)
            unregister();

        // With a null context nothing is registered and the flag stays false.
        if (context != null) {
            IntentFilter filterImmobilizer = new IntentFilter(ACTION_USB_PERMISSION);
            // From API level O the flags overload is used with RECEIVER_NOT_EXPORTED; older levels
            // use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.log(3,true,logTag, "@checkUSBPermission::register receiver 0");
                context.registerReceiver(permissionReceiver, filterImmobilizer, Context.RECEIVER_NOT_EXPORTED);
            } else {
                Logger.log(3,true,logTag, "@checkUSBPermission::register receiver 1");
                context.registerReceiver(permissionReceiver, filterImmobilizer);
            }
            registered = true;
        }
    }

    protected void unregister() {
        Logger.log(3,false,logTag, "@unregisterUSBReceiver");

        if( !registered )
            return;
        if( context != null && permissionReceiver != null ) {
            try {
                context.unregisterReceiver(permissionReceiver);
            } catch (IllegalArgumentException iae) {
                Logger.log(0,true,logTag, "@unregisterUSBReceiver is not registered");
            }
        }
        // Cleared even when the context was null and nothing was removed.
        registered = false;
    }
}
