/*
 * Keeps seven string settings under fixed keys in one private preferences file, each with a getter
 * and setter built on the two helpers below. Nothing is held in fields here, so each getter
 * returns the latest value set.
 */
package cn.com.pelrara.mobileparklibs.config;

import android.content.Context;

/**
 * SDK用户配置: 初始化得到的token、用户和页面信息, 保存在配置文件中; 未设置时取""
 */
public class UserConfig {
	private static final String SP_USER_INFO = "SP_USER_INFO";

	/**
	 * Missing keys read as "", so callers cannot tell an unset value from an empty one.
	 */
	private static String get(Context context, String key) {
		return context.getSharedPreferences(SP_USER_INFO, Context.MODE_PRIVATE).getString(key, "");
	}

	private static void set(Context context, String key, String value) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following get already sees the new value.
		context.getSharedPreferences(SP_USER_INFO, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getToken(Context context) { return get(context, "token"); }
	public static void setToken(Context context, String token) { set(context, "token", token); }

	public static String getAppUserID(Context context) { return get(context, "appUserID"); }
	public static void setAppUserID(Context context, String appUserID) { set(context, "appUserID", appUserID); }

	public static String getPageURL(Context context) { return get(context, "pageURL"); }
	public static void setPageURL(Context context, String pageURL) { set(context, "pageURL", pageURL); }

	/** 当前页面缓存对应的页面版本 */
	public static String getPageVersion(Context context) { return get(context, "pageVersion"); }
	/**
	 * Separate keys let the cached page's version and the server's newest version be stored side
	 * by side.
	 */
	public static void setPageVersion(Context context, String pageVersion) { set(context, "pageVersion", pageVersion); }

	/** 服务器最新的页面版本 */
	public static String getPageVersionNew(Context context) { return get(context, "pageVersionNew"); }
	public static void setPageVersionNew(Context context, String pageVersion) { set(context, "pageVersionNew", pageVersion); }

	public static String getAppID(Context context) { return get(context, "appID"); }
	public static void setAppID(Context context, String appID) { set(context, "appID", appID); }

	public static String getSchemeHeader(Context context) { return get(context, "schemeHeader"); }
	public static void setSchemeHeader(Context context, String schemeHeader) { set(context, "schemeHeader", schemeHeader); }
}
