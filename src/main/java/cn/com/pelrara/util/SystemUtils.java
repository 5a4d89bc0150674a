/*
 * Singleton whose appIsInstalled checks for an installed package by asking PackageManager for its
 * info.
 */
package cn.com.pelrara.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 系统工具
 */
public class SystemUtils {
	private static final SystemUtils instance = new SystemUtils();

	public static SystemUtils getInstance() {
		return instance;
	}

	/**
	 * 应用是否已安装
	 */
	public boolean appIsInstalled(Context context, String packageName) {
		// NameNotFoundException means not installed; any other exception still propagates.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
