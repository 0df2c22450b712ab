/*
 * A Bluetooth LE transport for a printer device. initDevice copies the context, MAC, listener and
 * options from PrinterDevices, and must run before openPort, which uses them. openPort checks for
 * LE support and an enabled adapter, then starts connectGatt with a fresh BleGattCallback. That
 * callback discovers services, picks the notify and write characteristics by UUID, enables
 * notifications, sets the connected state and reports success. Incoming notifications go to
 * dataResListener, and outgoing bytes go through writeDataImmediately. A disconnect or failure
 * resets state, reports through ConnectState and CallbackListener, and queues a delayed reconnect
 * on ConnectQueue when auto-connect is on and an address is kept.
 */
package com.obrovik.usdk.io.trans;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.io.bean.PrinterDevices;
import com.obrovik.usdk.io.listener.CallbackListener;
import com.obrovik.usdk.io.listener.ConnectState;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.queue.ConnectQueue;
import com.obrovik.usdk.io.queue.RequestTask;
import com.obrovik.usdk.io.rfid.ProtocolReaderManager;
import com.obrovik.usdk.io.utils.UIThreadManager;
import com.obrovik.usdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Description    蓝牙端口
 */
public class BleBlueToothPort extends PortManager {
    /**
     * The delay given to each reconnect RequestTask that addAutoPool puts on ConnectQueue.
     */
    public static final long DEFAULT_CONNECT_DELAY = 2000;
    private String TAG = BleBlueToothPort.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static BleBlueToothPort mBleBlueToothPort;
    private ConnectState mConnectState;
    /**
     * Connection state: 0 means connected (see getConnectStatus) and -1 means not connected. The
     * value is passed to mConnectState.state, which also receives 100 after an auto-reconnect.
     */
    private int isRetBleConnect = -1;
    /**
     * Running totals of received bytes and notifications, incremented only in
     * onCharacteristicChanged.
     */
    public int bytes = 0;
    public int pkgs = 0;

    public static BleBlueToothPort getInstance() {
        if (mBleBlueToothPort == null) {
            mBleBlueToothPort = new BleBlueToothPort();
        }
        return mBleBlueToothPort;
    }

    /**
     * A null argument leaves every field unchanged. mAddress is set to the MAC here so that
     * setAutoConnect can queue reconnects before any connection succeeds.
     */
    public void initDevice(PrinterDevices printerDevices) {
        if (printerDevices != null) {
            this.mPrinterDevices = printerDevices;
            this.context = printerDevices.getContext();
            this.mac = printerDevices.getMacAddress();
            this.callbackListener = printerDevices.getCallbackListener();
            SINGLE_SIZE = printerDevices.getBle();
            this.mAutoConnect = printerDevices.isAutoConnect();
            mAddress = mac;
        }
        Log.e(TAG, "BleBlueToothPort()  mAutoConnect : " + mAutoConnect);
    }

    private BluetoothAdapter bluetoothAdapter = null;
    private String mAddress = "";
    /**
     * These are compared against UUID.toString(), which is lowercase, so they must stay lowercase
     * for the matches to succeed.
     */
    private String SERVICES_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private String WRITE_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private String NOTIFY_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * The standard Client Characteristic Configuration Descriptor UUID. enableNotification2 writes
     * to it to turn notifications on.
     */
    private String NOTIFY_UUID2 = "00002902-0000-1000-8000-00805f9b34fb";

    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice mDevices = null;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Defaults to 20. Overwritten by initDevice from getBle and by setBlePack.
     */
    private int SINGLE_SIZE = 20;//包的大小
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    /**
     * Guards the setBlePack write to SINGLE_SIZE.
     */
    private final Object lock = new Object();

    private DataResListener dataResListener;

    @Override
    public void setDataListener(DataResListener listener) {
        this.dataResListener = listener;
    }

    private PrinterDevices mPrinterDevices = null;

    /**
     * Posts onSuccess to the UI thread. mPrinterDevices is read when the runnable runs, not when
     * it is posted.
     */
    private void setSuccessListen() {
        if (callbackListener != null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    callbackListener.onSuccess(mPrinterDevices);
                }
            });
        }
    }

    private void setFailureListen() {
        if (callbackListener != null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    callbackListener.onFailure();
                }
            });
        }
    }

    /**
     * A notify characteristic is taken only when its UUID equals NOTIFY_UUID. The write
     * characteristic is the first one with PROPERTY_WRITE, and an existing choice is kept. Only if
     * none is found does the method fall back to the last characteristic with WRITE_NO_RESPONSE.
     * Across several services, the earliest writable characteristic wins.
     */
    private void getFeasycomCharacteristic(BluetoothGattService gattService) {
        for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
            int feature = characteristic.getProperties();
            if ((feature & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                if (characteristic.getUuid().toString().equals(NOTIFY_UUID)) {
                    notifyCharacteristic = characteristic;
                } else {
                    Log.e(TAG, "getFeasycomCharacteristic: 1");
                }
            }
            if ((feature & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                if (writeCharacteristic == null)
                    writeCharacteristic = characteristic;
            }
        }
        if (writeCharacteristic == null) {
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                int feature = characteristic.getProperties();
                if ((feature & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                    writeCharacteristic = characteristic;
                }
            }
        }
    }

    /**
     * Returns false at the first failing step: missing gatt or characteristic, local registration
     * refused, or descriptor not found under NOTIFY_UUID. Otherwise returns whether the descriptor
     * write was started.
     */
    private boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null || characteristic == null)
            return false;
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable))
            return false;
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(NOTIFY_UUID));
        if (clientConfig == null)
            return false;

        if (enable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Same steps as enableNotification, but the descriptor is looked up under NOTIFY_UUID2. This
     * is the version onServicesDiscovered uses.
     */
    private boolean enableNotification2(boolean enable, BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null || characteristic == null)
            return false;
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable))
            return false;
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(NOTIFY_UUID2));
        if (clientConfig == null)
            return false;

        if (enable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    @Override
    public boolean openPort() {
        UIThreadManager.onUIThread(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onConnecting();
                }
            }
        });
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callbackListener != null) {
                        callbackListener.onFailure();
                    }
                }
            });
            return false;
        }
        // Registers the connect-state listener and leaves offline mode before any connection
        // attempt.
        ProtocolReaderManager.getInstance().listenerConnectState();
        ProtocolReaderManager.getInstance().setOfflineMode(false);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 判断蓝牙开关是否开启
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callbackListener != null) {
                        callbackListener.onFailure();
                    }
                }
            });
            Log.e(TAG, "The device does not support Bluetooth|BlueTooth no open！");
            return false;
        }

        mDevices = bluetoothAdapter.getRemoteDevice(mac);
        mPrinterDevices.setBlueName(mDevices.getName());
        if (mDevices == null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callbackListener != null) {
                        callbackListener.onFailure();
                    }
                }
            });
        }
        // A new callback is created on every open. connectGatt's autoConnect argument is false, so
        // reconnection relies on ConnectQueue. TRANSPORT_LE forces an LE link.
        mGattCallback = new BleGattCallback();
        bluetoothGatt = mDevices.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        return false;
    }

    @Override
    public PrinterDevices getPrinterDevices() {
        return mPrinterDevices;
    }

    @Override
    public void setBlePack(int isPack) {
        synchronized (lock) {
            SINGLE_SIZE = isPack;
        }
    }

    @Override
    public boolean writeDataImmediately(byte[] bytes) {
        try {
            if (writeCharacteristic == null) {
                List<BluetoothGattService> gattServices = getSupportedGattServices();
                for (int i = 0; i < gattServices.size(); i++) {
                    BluetoothGattService gattService = gattServices.get(i);
                    getFeasycomCharacteristic(gattService);
                }
            }
            if (writeCharacteristic == null)
                return false;
            writeCharacteristic.setValue(bytes);
            final boolean bl = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            if (writeCharacteristic == null)
                Log.e(TAG, "Interrupt transmission");
            return bl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    @Override
    public int readData(byte[] buffer) throws IOException {
        return super.readData(buffer);
    }

    @Override
    public synchronized boolean closePort() {
        Log.e(TAG, "closePort BLE");
        mAddress = ""; // 清除自动重连地址
        setAutoConnect(false);
        mPrinterDevices = null;
        writeCharacteristic = null;
        isRetBleConnect = -1;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        if (mConnectState != null) {
            mConnectState.state(isRetBleConnect);
        }
        return true;
    }

    //是否自动重连
    private boolean mAutoConnect = false;

    /**
     * Returns 0 only when disconnected and an address is known; addAutoPool then queues a task
     * only if autoConnect is true. Returns -1 when already connected or when the address is empty.
     * For example, setAutoConnect(true) while disconnected with a known address queues a delayed
     * task and returns 0.
     */
    public int setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
        LogUtils.v(TAG, "setAutoConnect : " + mAutoConnect);
        if (!getConnectStatus()) {//未连接状态
            LogUtils.v(TAG, "address : " + mAddress);
            if (!TextUtils.isEmpty(mAddress)) {
                addAutoPool(mAddress);
            } else {//地址为空
                return -1;
            }
        } else {//连接状态
            return -1;
        }
        return 0;
    }

    @Override
    public boolean getConnectStatus() {
        // True only after onServicesDiscovered found the notify characteristic and set
        // isRetBleConnect to 0.
        return isRetBleConnect == 0;
    }

    /**
     * 是否自动重连
     */
    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    private void addAutoPool(String address) {
        if (mAutoConnect) {//自动重连
            RequestTask requestTask =
                    new RequestTask.Builder().address(address).delay(DEFAULT_CONNECT_DELAY).build();
            ConnectQueue.getInstance().put(requestTask);
        } else {
            LogUtils.v(TAG, "addAutoPool:   mAutoConnect  " + mAutoConnect);
        }
    }

    @Override
    public boolean reConnectToDevice() {
        LogUtils.v(TAG, "reConnectToDevice() " + mAutoConnect);
        if (!mAutoConnect) {
            return false;
        }
        isAutoReConnectFlag = true;
        return openPort();
    }

    /**
     * Allows one immediate retry, either after status 133 or after discovery finds no notify
     * characteristic. It is set false once that retry is used.
     */
    private boolean isReConnect = true;
    private boolean isAutoReConnectFlag = false;
    private Context context;
    private BleGattCallback mGattCallback;
    private CallbackListener callbackListener;
    private String mac;

    @Override
    public void setConnectState(ConnectState state) {
        this.mConnectState = state;
    }

    private class BleGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.v(TAG, "onServicesDiscovered()  status : " + status + "     newState : " + newState);
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            switch (newState) {
                                case BluetoothProfile.STATE_CONNECTED:
                                    // Success is not reported on connect. It waits for
                                    // onServicesDiscovered to find the characteristics.
                                    bluetoothGatt.discoverServices();
                                    break;
                                case BluetoothProfile.STATE_CONNECTING:
                                    callbackListener.onConnecting();
                                    break;
                                // Resets the state, notifies -1, closes the gatt and reports
                                // failure. It then queues a reconnect only if an address remains,
                                // which closePort prevents by clearing mAddress.
                                case BluetoothProfile.STATE_DISCONNECTED:
                                    isRetBleConnect = -1;
                                    writeCharacteristic = null;
                                    if (mConnectState != null) {
                                        mConnectState.state(isRetBleConnect);
                                    }
                                    gatt.close();
                                    callbackListener.onFailure();
                                    if (!TextUtils.isEmpty(mAddress)) {
                                        addAutoPool(mAddress);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            isRetBleConnect = -1;
                            if (mConnectState != null) {
                                mConnectState.state(isRetBleConnect);
                            }
                            String err = "Cannot connect device with error status: " + status;
                            Log.e(TAG, err);
                            // The first status-133 failure retries openPort once, straight away.
                            // Any other failure, or a repeat, does a full cleanup, reports failure
                            // and joins the reconnect queue.
                            if (status == 133 && isReConnect) {
                                isReConnect = false;
                                gatt.disconnect();
                                gatt.close();
                                openPort();//重连 1次
                            } else {
                                isRetBleConnect = -1;
                                writeCharacteristic = null;
                                if (bluetoothGatt != null) {
                                    bluetoothGatt.disconnect();
                                    bluetoothGatt.close();
                                }
                                callbackListener.onFailure();
                                //连接失败参与重连
                                if (!TextUtils.isEmpty(mAddress)) {
                                    addAutoPool(mAddress);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
            for (int i = 0; i < gattServices.size(); i++) {
                BluetoothGattService gattService = gattServices.get(i);
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    int feature = characteristic.getProperties();
                    if ((feature & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        String notify_uuid = characteristic.getUuid().toString();
                        if (notify_uuid.equals(BleBlueToothPort.this.NOTIFY_UUID)) {
                            notifyCharacteristic = characteristic;
                            enableNotification2(true, notifyCharacteristic);
                        }
                    }

                    if ((feature & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        String writeCharUUID = characteristic.getUuid().toString();
                        if (writeCharUUID.equals(WRITE_UUID)) {
                            writeCharacteristic = characteristic;
                        }
                    }
                }
            }

            // Success is decided by whether a notify characteristic was found, not by status. The
            // success callback starts on a new thread and setSuccessListen then posts it to the UI
            // thread.
            if (notifyCharacteristic != null) {
                isRetBleConnect = 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackListener != null) {
                            setSuccessListen();
                        }
                    }
                }).start();
            } else {
                // When no notify characteristic is found, the first time triggers one reopen and
                // returns before any state report. After that, failure is reported.
                if (isReConnect) {
                    isReConnect = false;
                    openPort();//重连1次
                    return;
                } else {
                    setFailureListen();
                }
            }
            // On GATT_SUCCESS, the MAC is remembered for later reconnects. Listeners get 100 after
            // an auto-reconnect, and otherwise the current isRetBleConnect (0 or -1).
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mAddress = mPrinterDevices.getMacAddress();
                if (mConnectState != null) {
                    if (isAutoReConnectFlag) {
                        mConnectState.state(100);
                    } else {
                        mConnectState.state(isRetBleConnect);
                    }
                } else {
                    LogUtils.e(TAG, "mConnectState == null");
                }
                LogUtils.i(TAG, "Services discovered");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            final byte[] data = characteristic.getValue();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] data = characteristic.getValue();
            } else {
                Log.e(TAG, "Send data failed!");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification is forwarded raw and unassembled, on the GATT callback thread
            // rather than the UI thread. Any framing across chunks is left to the listener.
            super.onCharacteristicChanged(gatt, characteristic);
            final byte[] rec = characteristic.getValue();
            bytes += rec.length;
            pkgs++;
            if (dataResListener != null) {
                dataResListener.onReceive(rec);
            } else {
                Log.e(TAG, "dataResListener == null");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }


    }
}
