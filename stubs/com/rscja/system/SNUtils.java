package com.rscja.system;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the vendor's device-identity helper (platform code; not served): reads the serial
 * number, the IMEIs and the MAC addresses through the public Android services; null where the
 * service is missing or the app may not read the value.
 */
public class SNUtils {
	public String getSerialNum(Context context) {
		try {
			return Build.getSerial();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getBluetoothAddress(Context context) {
		try {
			return context.getSystemService(BluetoothManager.class).getAdapter().getAddress();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getwifiMacAddress(Context context) {
		try {
			return context.getApplicationContext().getSystemService(WifiManager.class).getConnectionInfo().getMacAddress();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @param imei2 its first slot receives the second SIM slot's IMEI
	 * @return the first SIM slot's IMEI
	 */
	public String getImei(String[] imei2, Context context) {
		try {
			TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
			imei2[0] = telephony.getImei(1);
			return telephony.getImei(0);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
