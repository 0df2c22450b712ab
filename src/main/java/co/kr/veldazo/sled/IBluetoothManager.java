/*
 * Declares the Bluetooth calls a reader implements: turning the adapter on or off and checking it,
 * listing and unpairing paired devices, starting and stopping discovery, connecting by address
 * (optionally with a type string) or by a stored MAC, disconnecting, and querying the link state
 * and the connected peer.
 */
package co.kr.veldazo.sled;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

/** The Bluetooth link calls of a reader whose sled is reached over Bluetooth (BTReader). */
public interface IBluetoothManager {
    boolean BT_Enable();
    boolean BT_Disable();
    boolean BT_IsEnabled();
    Set<BluetoothDevice> BT_GetPairedDevices();
    boolean BT_StartScan();
    boolean BT_StopScan();
    int BT_Connect(String address);
    int BT_Connect(String address, String type);
    int BT_AutoConnectByStoredMac();
    int BT_Disconnect();
    int BT_GetConnectState();
    boolean BT_UnpairDevice(String address);
    boolean BT_UnpairAllDevices();
    String BT_GetConnectedDeviceName();
    String BT_GetConnectedDeviceAddr();
}
