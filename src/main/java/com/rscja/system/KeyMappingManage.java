/*
 * An abstract key-mapping API. getInstance returns the KeyMappingManageImpl singleton, and the
 * four mapping actions are left to that subclass, each one keyed by a key-name string.
 */
package com.rscja.system;

import android.content.Context;

/**
 * What the device's programmable keys do; subclasses carry each mapping out on the device through
 * the stored Context.
 */
public abstract class KeyMappingManage extends SystemBase {
	protected Context context;

	public KeyMappingManage(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The process-wide implementation; only the Context of the first call is kept.
	 */
	public static KeyMappingManage getInstance(Context context) {
		return KeyMappingManageImpl.getInstance(context);
	}

	/**
	 * Takes no key, so it applies to every mapping at once.
	 */
	public abstract void clearKeyMapping();

	/**
	 * The ApkInfo describes the activity to start when this key is used.
	 */
	public abstract void startActivity(String key, ApkInfo apkInfo);

	public abstract void launchApplication(String key, String packageName);

	/**
	 * The key code is passed as a String, not an int.
	 */
	public abstract void sendKeyCode(String key, String keyCode);
}
