/*
 * An abstract device-control API. getInstance returns the DeviceManageImpl singleton, and every
 * operation is an abstract method that the subclass implements. The Context passed to the
 * constructor is kept in a protected field for those subclasses. Callers use getInstance instead
 * of constructing one.
 */
package com.rscja.system;

import android.content.Context;

/**
 * Device-wide settings and lockdown of a managed handheld; subclasses carry each call out on the
 * device through the stored Context.
 */
public abstract class DeviceManage extends SystemBase {
	/**
	 * Protected and not final, so subclasses can read or replace it.
	 */
	protected Context context;

	/**
	 * Runs the no-argument constructor of SystemBase before storing the Context.
	 */
	public DeviceManage(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The process-wide implementation; only the Context of the first call is kept.
	 */
	public static DeviceManage getInstance(Context context) {
		return DeviceManageImpl.getInstance(context);
	}

	/**
	 * shutdown, reboot and factoryReset return void, so the caller gets no success or failure
	 * result from them.
	 */
	public abstract void shutdown();
	public abstract void reboot();
	public abstract void factoryReset();
	public abstract void enableScanKeyWakeup(boolean enable);
	/**
	 * Returns a DeviceInfo, whose Builder lets an implementation set only the fields it has.
	 */
	public abstract DeviceInfo getDeviceInfo();
	public abstract void disableAdb(boolean disable);
	public abstract void setManufacture(String s);
	public abstract void setModel(String model);
	public abstract void setBrand(String brand);
	public abstract void setAndroidProperty(String key, String value);
	/**
	 * table is a plain int, so the set of accepted values is left to the implementation.
	 */
	public abstract void setAndroidSetting(int table, String settingName, String value);
	/**
	 * streamID and value are plain ints with no range stated here.
	 */
	public abstract void setVolume(int streamID, int value);
	/**
	 * disableCamera takes an int, unlike the boolean switches around it.
	 */
	public abstract void disableCamera(int value);
	public abstract void disableSystemNotification(boolean disable);
	public abstract void setNotificationWhiteList(String packages);
	public abstract void disableSoftKeyboard(boolean disable);
	public abstract void disableStatusBar(boolean disable);
	public abstract void hideNavigationBar(boolean hide);
	public abstract void disableSms(boolean disable);
	public abstract void restrictSystemSettings(boolean restrict);
	public abstract void disableGps(boolean disable);
	public abstract void disableMenuKey(boolean disable);
	public abstract void disableBackKey(boolean disable);
	public abstract void disableHomeKey(boolean disable);
	public abstract void disableEnterKey(boolean disable);
	public abstract void disableAppSwitchKey(boolean disable);
	public abstract void disableSettingKey(boolean disable);
	public abstract void disableWifi(boolean disable);
	public abstract void disableBluetooth(boolean disable);
	public abstract void disableNfc(boolean disable);
	public abstract void disableMobileData(boolean disable);
	public abstract void disableUsbData(boolean disable);
	public abstract void disableDial(boolean disable);
}
