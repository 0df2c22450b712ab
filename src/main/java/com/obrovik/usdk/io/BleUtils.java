/*
 * Manages one BLE GATT link to a device chosen by MAC address. It resolves and connects the
 * device, discovers a fixed service, turns on notifications for one characteristic and writes
 * outgoing data to another. Incoming notifications are counted and passed to the data listener,
 * and connection changes go to BleGattListener and ConnectState. The numeric isRetBleConnect holds
 * the shared status. An address saved after a successful discovery lets disconnects and
 * setAutoConnect queue delayed reconnect requests on ConnectQueue. init must be called first,
 * because the Context is used for connecting and for shared preferences.
 */
package com.obrovik.usdk.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.io.listener.BleGattListener;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.queue.ConnectQueue;
import com.obrovik.usdk.io.queue.RequestTask;
import com.obrovik.usdk.io.rfid.ProtocolReaderManager;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.UBXLog;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Singleton whose fields hold all connection state; public calls and the GATT callback below both
 * read and change them.
 */
public class BleUtils {

    private final String TAG = BleUtils.class.getSimpleName();
    private static BleUtils mBleUtils;
    private ConnectState mConnectState;
    private Context mContext;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattService service;
    /**
     * Status code: 0 after services are discovered (isConnect is true), -1 when there is no link,
     * and -2 while an attempt started by autoConnectToDevice is pending.
     */
    private int isRetBleConnect = -1;
    /**
     * Service looked up after discovery; the next two UUIDs name the characteristic that sends
     * notifications and the one writeDataToCharacteristic writes to.
     */
    private UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private UUID characteristicUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private UUID characteristicWriteUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it tells the peripheral to send notifications.
     */
    private UUID characteristicNotiyUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic characteristicWrite;
    private DataResListener mBleCmdResListener;
    private BleGattListener mBleGattListener;
    private String mAddress = "";
    /**
     * Running totals of notification payload bytes and packets, raised in onCharacteristicChanged
     * and never reset in this class.
     */
    public int bytes = 0;
    public int pkgs = 0;
    /**
     * True when the current attempt came from reConnectToDevice, so a successful discovery reports
     * 100 instead of 0 to ConnectState.
     */
    private boolean isAutoReConnectFlag = false;
    /**
     * Allows one cache refresh and reconnect after status 133 or a missing service; the retry
     * clears it and only connectToDevice sets it again.
     */
    private boolean isReConnect = true;

    /**
     * Delay of 2000 ms attached to each RequestTask queued by addAutoPool.
     */
    public static final long DEFAULT_CONNECT_DELAY = 2 * 1000L;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static BleUtils getInstance() {
        if (mBleUtils == null) {
            mBleUtils = new BleUtils();
        }
        return mBleUtils;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void setGattListener(BleGattListener listener) {
        this.mBleGattListener = listener;
    }

    public void setDataListener(DataResListener dataListener) {
        this.mBleCmdResListener = dataListener;
    }

    public boolean isConnect() {
        return isRetBleConnect == 0;
    }

    /**
     * Returns an empty string rather than null when no device is held or the status is not 0.
     */
    public String getMacAddress() {

        if (bluetoothDevice != null && isConnect()) {
            return bluetoothDevice.getAddress();
        } else {
            return "";
        }
    }

    /**
     * User-started connect: resets the retry flags, drops any live link through closeConnect,
     * which also clears the stored address, then resolves the device and opens GATT. It returns
     * whether a BluetoothGatt object was obtained, not whether the link is up; the outcome arrives
     * later in gattCallback.
     */
    public boolean connectToDevice(String address) {

        mAddress = address;
        isReConnect = true;
        isAutoReConnectFlag = false;
        ProtocolReaderManager.getInstance().listenerConnectState();
        if (isConnect()) {
            closeConnect();
        }
        ProtocolReaderManager.getInstance().setOfflineMode(false);

        toMACDevice(address);

        // The link is not up yet, so an address still stored from an earlier session makes this
        // also queue a delayed request for that address.
        setAutoConnect(true);

        return connGatt();
    }

    /**
     * Calls BluetoothGatt's refresh method by reflection to drop the cached service table; returns
     * false when there is no gatt or the call throws.
     */
    private boolean refreshGattCache() {
        boolean ret = false;
        if (bluetoothGatt != null) {
            try {
                BluetoothGatt gatt = bluetoothGatt;
                Method refreshMethod = gatt.getClass().getMethod("refresh");
                if (refreshMethod != null) {
                    ret = ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
                }
            } catch (Exception e) {
                Log.d(TAG, "refreshGattCache()  Exception : " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Automatic reconnection path, refused while auto-connect is off; it sets isAutoReConnectFlag
     * so ConnectState later receives 100.
     */
    public boolean reConnectToDevice(String address) {
        LogUtils.v( TAG, "reConnectToDevice() ");
        if (!mAutoConnect) {
            return false;
        }
        toMACDevice(address);
        isAutoReConnectFlag = true;
        return connGatt();
    }

    /**
     * Closes any previous gatt before opening a new one, so only one client is held. connectGatt
     * uses autoConnect true and LE transport. The result is false on an exception, and otherwise
     * says whether bluetoothGatt is non-null afterwards.
     */
    private boolean connGatt() {
        boolean isConn = true;
        if (bluetoothDevice != null) {

            try {
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                bluetoothGatt = bluetoothDevice.connectGatt(mContext, true, gattCallback, BluetoothDevice.TRANSPORT_LE);
                LogUtils.v(TAG, "connGatt: "  + bluetoothGatt);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } else {
            isRetBleConnect = -1;
        }
        if (bluetoothGatt == null) {
            isConn = false;
        }
        return isConn;
    }

    /**
     * Acts only when the status is -1; the -2 marker blocks repeat calls until a callback or a
     * failed lookup sets it back. An empty address restores -1 at once.
     */
    public void autoConnectToDevice(String macAddress) {
        if (isRetBleConnect == -1) {
            isRetBleConnect = -2;
            if (!TextUtils.isEmpty(macAddress)) {
                toMACDevice(macAddress);
                connGatt();
            } else {
                isRetBleConnect = -1;
            }
        }
    }

    /**
     * getRemoteDevice throws on a malformed address; that is caught and leaves the previous device
     * in place, and the status drops to -1 only when no device is held.
     */
    private void toMACDevice(String address) {
        LogUtils.i(TAG, "toMACDevice()   mac : " + address);

        initBleAdapter();

        try {
            if (bluetoothAdapter != null) {
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bluetoothDevice == null) {
            isRetBleConnect = -1;
        }
    }

    private void initBleAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Device does not support Bluetooth");
        }
    }

    /**
     * Needs discovery to have set service. The write characteristic is looked up once and kept
     * until closeConnect. The result is writeCharacteristic's, which only reports that the write
     * was started.
     */
    public boolean writeDataToCharacteristic(byte[] data) {
        if (bluetoothGatt == null) {
            UBXLog.print(TAG + "  writeDataToCharacteristic()   bluetoothGatt == null  ");
            return false;
        }
        if (service == null) {
            UBXLog.print(TAG + "  writeDataToCharacteristic()   service == null  ");
            return false;
        }
        if (characteristicWrite == null) {
            characteristicWrite = service.getCharacteristic(characteristicWriteUuid);
        }

        characteristicWrite.setValue(data);
        boolean ret = bluetoothGatt.writeCharacteristic(characteristicWrite);

        return ret;
    }

    /**
     * Clearing the stored address first means later setAutoConnect calls and disconnect handling
     * find nothing to queue; both listeners then receive -1.
     */
    public void closeConnect() {
        UBXLog.print("closeConnect()");
        SharedPreferencesUtils.putString(mContext, SPKey.KEY_ADDRESS, "");
        setAutoConnect(false);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothDevice = null;
        isRetBleConnect = -1;
        if (mBleGattListener != null) {
            mBleGattListener.status(isRetBleConnect, "ble disconnnect");
        }
        if (mConnectState != null) {
            mConnectState.state(isRetBleConnect);
        }
        bluetoothAdapter = null;
        bluetoothGatt = null;
        characteristicWrite = null;
    }

    /**
     * Records the flag. If not connected and an address is stored, it hands the address to
     * addAutoPool, which queues only when the flag is true, and returns 0; otherwise it returns
     * -1.
     */
    public int setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
        LogUtils.v( TAG,
                "setAutoConnect:   mAutoConnect : " + mAutoConnect);
        if (!isConnect()) {

            String address = SharedPreferencesUtils.getString(mContext, SPKey.KEY_ADDRESS, "");
            LogUtils.v( TAG,"address : " + address);
            if (!TextUtils.isEmpty(address)) {
                addAutoPool(address);
                return 0;
            }
        }
        return -1;
    }
    private boolean mAutoConnect = false;

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    /**
     * Queues a RequestTask for the address, with the 2 s delay, on the ConnectQueue singleton.
     */
    private void addAutoPool(String address) {
        if (mAutoConnect) {
            LogUtils.v( TAG,
                    "addAutoPool: Add automatic connection device to the connection pool");
            RequestTask requestTask = new RequestTask.Builder().address(address).delay(DEFAULT_CONNECT_DELAY).build();
            ConnectQueue.getInstance().put(requestTask);
        } else {
            LogUtils.v( TAG,
                    "addAutoPool:   mAutoConnect  " + mAutoConnect);

        }
    }

    public void setConnectState(ConnectState connectState2) {
        mConnectState = connectState2;
    }

    /**
     * Receives -1 on disconnect, 0 after a connection started by the user and 100 after one
     * started by reConnectToDevice.
     */
    public interface ConnectState {
        void state(int isConnect);
    }



    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(TAG, "onConnectionStateChange()  status : " + status + "    newState : " + newState);
            UBXLog.print("onConnectionStateChange()  status : " + status + "    newState : " + newState);
            // STATE_CONNECTED only means the link is up; the status becomes 0 only after
            // discovery.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {

                // On status 133, once per connectToDevice, the GATT cache is refreshed and a new
                // connection is tried instead of reporting a disconnect.
                if (status == 133 && isReConnect) {
                    isReConnect = false;
                    refreshGattCache();
                    connGatt();
                } else {
                    UBXLog.print("onConnectionStateChange()   disconnect    status : " + status + "    newState : " + newState);

                    // Any other disconnect reports -1, releases the gatt and queues an
                    // auto-reconnect if a past discovery stored an address.
                    isRetBleConnect = -1;
                    if (mBleGattListener != null) {
                        mBleGattListener.status(isRetBleConnect, "ble disconnnect");
                    }
                    if (mConnectState != null) {
                        mConnectState.state(isRetBleConnect);
                    }
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                    }
                    bluetoothDevice = null;
                    String address = SharedPreferencesUtils.getString(mContext, SPKey.KEY_ADDRESS, "");
                    if (!TextUtils.isEmpty(address)) {
                        addAutoPool(address);
                    } else {

                        Log.e(TAG, "onConnectionStateChange()   SharedPref   address == null   ");
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtils.v(  TAG,
                    "onServicesDiscovered()  status : " + status);
            UBXLog.print("onServicesDiscovered()  status : " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    // Saving the address here is what later lets setAutoConnect and the disconnect
                    // branch queue reconnects.
                    mAddress = gatt.getDevice().getAddress();
                    SharedPreferencesUtils.putString(mContext, SPKey.KEY_ADDRESS, mAddress);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                service = gatt.getService(serviceUuid);

                if (service != null) {
                    characteristic = service.getCharacteristic(characteristicUuid);
                    // Notifications need both this local enable and the descriptor write below.
                    bluetoothGatt.setCharacteristicNotification(characteristic, true);

                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(characteristicNotiyUuid);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(descriptor);

                    LogUtils.e(TAG, "onServicesDiscovered  =================>   characteristic == " + characteristic);


                } else {
                    // A missing service gets one cache refresh and reconnect. After that the code
                    // falls through and still reports connected with service null, so writes
                    // return false.
                    if (isReConnect) {
                        isReConnect = false;
                        refreshGattCache();
                        connGatt();
                        return;
                    }

                    LogUtils.e(TAG , "onServicesDiscovered  =================>   service == null ");
                }

                isRetBleConnect = 0;

                if (mBleGattListener != null) {
                    mBleGattListener.status(isRetBleConnect, mAddress);
                }

                if (mConnectState != null) {
                    // Example: after reConnectToDevice, ConnectState gets 100 while
                    // BleGattListener still gets 0 and the address.
                    if (isAutoReConnectFlag) {
                        mConnectState.state(100);
                    } else {
                        mConnectState.state(isRetBleConnect);
                    }
                } else {
                    LogUtils.e(TAG , "mConnectState == null");
                }
                LogUtils.i(TAG, "Services discovered");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtils.e(TAG, "onCharacteristicRead()  status : " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {


            // Each notification adds its length to bytes and one to pkgs; a 20-byte payload raises
            // bytes by 20.
            byte[] data = characteristic.getValue();
            bytes += data.length;
            pkgs++;
            if (mBleCmdResListener != null) {
                mBleCmdResListener.onReceive(data);
            }
        }

    };
}
