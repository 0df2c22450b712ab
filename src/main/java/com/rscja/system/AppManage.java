package com.rscja.system;

import android.content.Context;

/**
 * Base for package-management operations; subclasses use the stored Context to act on the device.
 */
public abstract class AppManage extends SystemBase {
	protected Context context;
	/**
	 * The Context is kept for the object's whole lifetime, so an application context avoids
	 * holding an Activity.
	 */
	public AppManage(Context context) {
		super();
		this.context = context;
	}
	/**
	 * 禁用/启用应用
	 * @param packageName 包名
	 * @param disable true:禁用；false:启用
	 */
	public abstract void enableDisableApp(String packageName, boolean disable);
	/**
	 * 禁用应用
	 * @param packageName 包名 
	 */
	public abstract void disableApp(String packageName);
	/**
	 * 启用应用
	 * @param packageName 包名 
	 */
	public abstract void enableApp(String packageName);
	/**
	 * 设置设备所有者
	 * @param adminId 超级管理员id
	 * @param packageName 包名
	 */
	public abstract void setDeviceOwner(int adminId, String packageName);
	/**
	 * 设置默认启动的应用
	 * @param packageName 包名
	 */
	public abstract void setDefaultHomeApp(String packageName);
	/**
	 * 清除某个应用的数据
	 * @param packageName 包名
	 */
	public abstract void clearAppData(String packageName);
	
	/**
	 * 卸载应用
	 * @param packageName 包名
	 */
	public abstract void uninstallPackage(String packageName);
	
	/**
	 * 安装应用
	 * @param apkPath apk文件的绝对路径
	 */
	public abstract void installPackage(String apkPath);
	
	/**
	 * 清空最近使用过的应用列表
	 */
	public abstract void clearRecentAppList();
	
	/**
	 * 清除最近使用过的列表除了指定包名应用
	 * @param packageName 包名
	 */
	public abstract void clearRecentAppListExcept(String packageName);
	
	/**
	 * 启动某个应用
	 * @param packageName 包名
	 */
	public abstract void launchApplication(String packageName);
	
	/**
	 * 设置开机自启动的应用
	 * @param packages packageName1\ncomponentName1;packageName2\ncomponentName2;...
	 */
	public abstract void setAutoLaunchApps(String packages);
	
	/**
	 * 设置应用权限
	 * @param permission 权限id
	 * @param packageName 包名
	 * @param state 状态 0:默认,询问;1:允许;2:禁止
	 */
	public abstract void setAppPermission(int permission,String packageName,String state);
}
