/*
 * A value type built through its nested Builder. The fields are private with getters only, and
 * only the Builder assigns them.
 */
package com.rscja.system;

/**
 * Identity of the device: serial number, IMEIs and radio MAC addresses.
 */
public class DeviceInfo {
	private String sn;
	private String imei;
	private String imei2;
	private String bluetoothMac;
	private String wifiMac;

	public String getSn() {
		return sn;
	}

	public String getImei() {
		return imei;
	}

	public String getImei2() {
		return imei2;
	}

	public String getBluetoothMac() {
		return bluetoothMac;
	}

	public String getWifiMac() {
		return wifiMac;
	}

	public static class Builder {
		/**
		 * The Builder fills one instance in place and build returns that same instance. Setters
		 * called after build therefore still change the DeviceInfo already handed out, and a
		 * second build returns it again.
		 */
		private final DeviceInfo deviceInfo = new DeviceInfo();

		public Builder setSn(String sn) {
			deviceInfo.sn = sn;
			return this;
		}

		public Builder setImei(String imei) {
			deviceInfo.imei = imei;
			return this;
		}

		public Builder setImei2(String imei2) {
			deviceInfo.imei2 = imei2;
			return this;
		}

		public Builder setBluetoothMac(String bluetoothMac) {
			deviceInfo.bluetoothMac = bluetoothMac;
			return this;
		}

		public Builder setWifiMac(String wifiMac) {
			deviceInfo.wifiMac = wifiMac;
			return this;
		}

		public DeviceInfo build() {
			return deviceInfo;
		}
	}
}
