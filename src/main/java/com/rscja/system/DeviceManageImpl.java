/*
 * Implements the device-control operations through one process-wide instance. Every method except
 * getDeviceInfo turns its arguments into a command string shaped like a function call, such as
 * disableWifi(true) or setModel('M1'), and passes it with the stored context to sendCdmBroadcast.
 * String arguments go through escapeArg first so they stay inside their single quotes, while
 * booleans and ints are written as Java prints them. getDeviceInfo reads identifiers from SNUtils
 * into a DeviceInfo instead. setVolume checks the value range for each stream before it sends.
 */
package com.rscja.system;

import android.content.Context;

class DeviceManageImpl extends DeviceManage {
	private String TAG = "DeviceManageImpl";

	private DeviceManageImpl(Context context) {
		super(context);
	}

	/**
	 * Holds the single instance. Java allows this field to share the name of the getInstance
	 * method, because fields and methods live in separate namespaces.
	 */
	private static DeviceManageImpl getInstance;

	public static DeviceManageImpl getInstance(Context context) {
		// The outer test skips locking once the instance exists. The inner test stops two threads
		// that both passed the outer test from each creating an instance. The context from the
		// first call is kept, and later calls ignore their argument.
		if (getInstance == null) {
			synchronized (DeviceManageImpl.class) {
				if (getInstance == null) {
					getInstance = new DeviceManageImpl(context);
				}
			}
		}
		return getInstance;
	}

	/**
	 * Backslash-escapes backslash, both quote characters, CR, LF and the two Unicode line and
	 * paragraph separators. A value therefore cannot close its quoted argument or split the
	 * command across lines; for example, it's becomes it\'s. A null input returns null, which
	 * string concatenation then writes as the text null inside the quotes.
	 */
	private static String escapeArg(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void shutdown() {
		sendCdmBroadcast(context, "shutdown()");
	}

	@Override
	public void reboot() {
		sendCdmBroadcast(context, "reboot()");
	}

	@Override
	public void factoryReset() {
		sendCdmBroadcast(context, "factoryReset()");
	}

	@Override
	public void enableScanKeyWakeup(boolean enable) {
		sendCdmBroadcast(context, "enableScanKeyWakeup(" + enable + ")");
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		// A new SNUtils is made, and each of its getters is called again with the stored context
		// on every call; nothing is cached here.
		SNUtils snUtils = new SNUtils();
		String serialNum = snUtils.getSerialNum(context);
		String bluetoothAddress = snUtils.getBluetoothAddress(context);
		String wifiAddress = snUtils.getwifiMacAddress(context);
		// This one-slot array is passed to getImei together with the context. After the call
		// returns, imeis[0] is used as the second IMEI, and it stays null if getImei does not fill
		// it.
		String[] imeis = new String[1];
		String imei = snUtils.getImei(imeis, context);

		DeviceInfo.Builder builder = new DeviceInfo.Builder();
		builder.setSn(serialNum).setImei(imei).setImei2(imeis[0]).setBluetoothMac(bluetoothAddress)
			.setWifiMac(wifiAddress);
		DeviceInfo deviceInfo = builder.build();
		return deviceInfo;
	}

	@Override
	public void disableAdb(boolean disable) {
		sendCdmBroadcast(context, "disableAdb(" + disable + ")");
	}

	@Override
	public void setManufacture(String s) {
		// For example, the input A'B is sent as setManufacture('A\'B').
		sendCdmBroadcast(context, "setManufacture('" + escapeArg(s) + "')");
	}

	@Override
	public void setModel(String model) {
		sendCdmBroadcast(context, "setModel('" + escapeArg(model) + "')");
	}

	@Override
	public void setBrand(String brand) {
		sendCdmBroadcast(context, "setBrand('" + escapeArg(brand) + "')");
	}

	@Override
	public void setAndroidProperty(String key, String value) {
		sendCdmBroadcast(context, "setAndroidProperty('" + escapeArg(key) + "','" + escapeArg(value) + "')");
	}

	@Override
	public void setAndroidSetting(int table, String settingName, String value) {
		// The table number is written unquoted as an int and the two strings are quoted. For
		// example, table 1, name abc and value 60 give setAndroidSetting(1,'abc','60').
		sendCdmBroadcast(context, "setAndroidSetting(" + table + ",'" + escapeArg(settingName) + "','" + escapeArg(value) + "')");
	}

	@Override
	public void setVolume(int streamID, int value) {

		// Only stream ids 0 to 3 are handled. Any other id falls through without sending anything
		// and without throwing.
		if (streamID >= 0 && streamID <= 3) {
			boolean flag = true;
			// allowed volume range per stream id
			switch (streamID) {
				// Streams 0 and 2 accept 0 to 15, stream 1 accepts 1 to 7, and stream 3 accepts 1
				// to 15.
				case 0:
				case 2:
					if (value < 0 || value > 15)
						flag = false;
					break;
				case 1:
					if (value < 1 || value > 7)
						flag = false;
					break;
				case 3:
					if (value < 1 || value > 15)
						flag = false;
					break;
			}
			// For example, stream 2 with value 15 sends setVolume(2,15). Stream 1 with value 0
			// clears flag, so nothing is sent and IllegalArgumentException is thrown.
			if (flag) {
				sendCdmBroadcast(context, "setVolume(" + streamID + "," + value + ")");
			} else {
				throw new IllegalArgumentException("Invalid volume value: " + value);
			}
		}
	}

	@Override
	public void disableCamera(int value) {
		// Unlike the boolean switches, this method takes an int, which is written as a plain
		// number.
		sendCdmBroadcast(context, "disableCamera(" + value + ")");
	}

	@Override
	public void disableSystemNotification(boolean disable) {
		sendCdmBroadcast(context, "disableSystemNotification(" + disable + ")");
	}

	@Override
	public void setNotificationWhiteList(String packages) {
		// The package list is sent as one escaped string and is not split or checked here.
		sendCdmBroadcast(context, "setNotificationWhiteList('" + escapeArg(packages) + "')");
	}

	@Override
	public void disableSoftKeyboard(boolean disable) {
		sendCdmBroadcast(context, "disableSoftKeyboard(" + disable + ")");
	}

	@Override
	public void disableStatusBar(boolean disable) {
		sendCdmBroadcast(context, "disableStatusBar(" + disable + ")");
	}

	@Override
	public void hideNavigationBar(boolean hide) {
		sendCdmBroadcast(context, "hideNavigationBar(" + hide + ")");
	}

	@Override
	public void disableSms(boolean disable) {
		sendCdmBroadcast(context, "disableSms(" + disable + ")");
	}

	@Override
	public void restrictSystemSettings(boolean restrict) {
		sendCdmBroadcast(context, "restrictSystemSettings(" + restrict + ")");
	}

	@Override
	public void disableGps(boolean disable) {
		sendCdmBroadcast(context, "disableGps(" + disable + ")");
	}

	@Override
	public void disableMenuKey(boolean disable) {
		sendCdmBroadcast(context, "disableMenuKey(" + disable + ")");
	}

	@Override
	public void disableBackKey(boolean disable) {
		sendCdmBroadcast(context, "disableBackKey(" + disable + ")");
	}

	@Override
	public void disableHomeKey(boolean disable) {
		sendCdmBroadcast(context, "disableHomeKey(" + disable + ")");
	}

	@Override
	public void disableEnterKey(boolean disable) {
		sendCdmBroadcast(context, "disableEnterKey(" + disable + ")");
	}

	@Override
	public void disableAppSwitchKey(boolean disable) {
		sendCdmBroadcast(context, "disableAppSwitchKey(" + disable + ")");
	}

	@Override
	public void disableSettingKey(boolean disable) {
		sendCdmBroadcast(context, "disableSettingKey(" + disable + ")");
	}

	@Override
	public void disableWifi(boolean disable) {
		sendCdmBroadcast(context, "disableWifi(" + disable + ")");
	}

	@Override
	public void disableBluetooth(boolean disable) {
		sendCdmBroadcast(context, "disableBluetooth(" + disable + ")");
	}

	@Override
	public void disableNfc(boolean disable) {
		sendCdmBroadcast(context, "disableNfc(" + disable + ")");
	}

	@Override
	public void disableMobileData(boolean disable) {
		sendCdmBroadcast(context, "disableMobileData(" + disable + ")");
	}

	@Override
	public void disableUsbData(boolean disable) {
		sendCdmBroadcast(context, "disableUsbData(" + disable + ")");
	}

	@Override
	public void disableDial(boolean disable) {
		sendCdmBroadcast(context, "disableDial(" + disable + ")");
	}

}
