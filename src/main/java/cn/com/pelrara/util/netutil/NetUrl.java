/*
 * Builds two endpoint URLs on every call by appending fixed paths to SysConfig's current server
 * URL, so a change of address applies at once.
 */
package cn.com.pelrara.util.netutil;

import android.content.Context;

import cn.com.pelrara.mobileparklibs.config.SysConfig;

/**
 * SDK接口地址, 每次由当前服务器地址生成
 */
public class NetUrl {

	/** 获取token */
	public static String getTokenUrl(Context context) {
		return SysConfig.getServerURL() + "/public/v3api/thirdInit";
	}

	/** 页面访问统计 */
	public static String setTotal(Context context) {
		return SysConfig.getServerURL() + "/public/v3api/pageAccessTotal";
	}
}
