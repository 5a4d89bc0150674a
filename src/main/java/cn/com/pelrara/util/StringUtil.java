/*
 * Blank checks. Both methods trim first, so "  NULL " counts as null for isNull2.
 */
package cn.com.pelrara.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null或空白串
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null、空白串或"null"
	 */
	public static boolean isNull2(String str) {
		return isNull(str) || "null".equalsIgnoreCase(str.trim());
	}
}
