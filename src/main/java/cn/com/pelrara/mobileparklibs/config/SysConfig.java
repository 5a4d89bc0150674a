/*
 * Stores the server URL and app key in a private preferences file and also keeps the server URL in
 * a static field. setServerURL updates the field and the file together. getServerURL reads the
 * file, through the SDK's application context, only while the field is still null.
 */
package cn.com.pelrara.mobileparklibs.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelrara.mobileparklibs.init.SDKInit;

/**
 * SDK系统配置: 服务器地址和appKey, 保存在配置文件中, 重启后仍有效
 */
public class SysConfig {
	private static final String SP_SYSCONFIG = "SP_SYSCONFIG";
	private static final String KEY_SERVER_URL = "KEY_SERVER_URL";
	private static final String KEY_APP_KEY = "KEY_APP_KEY";
	private static String serverURL;

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(SP_SYSCONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * 设置服务器地址
	 */
	public static void setServerURL(Context context, String url) {
		serverURL = url;
		preferences(context).edit().putString(KEY_SERVER_URL, url).apply();
	}

	/**
	 * 获取服务器地址, 未设置时为""
	 */
	public static String getServerURL() {
		if (serverURL == null && SDKInit.getInstance() != null) {
			serverURL = preferences(SDKInit.getInstance()).getString(KEY_SERVER_URL, null);
		}
		// When nothing is stored or the SDK context is not yet set, this returns "" but leaves the
		// field null, so a later call tries the file again.
		return serverURL == null ? "" : serverURL;
	}

	/**
	 * 设置appKey
	 */
	public static void setAppKey(Context context, String appKey) {
		preferences(context).edit().putString(KEY_APP_KEY, appKey).apply();
	}
}
