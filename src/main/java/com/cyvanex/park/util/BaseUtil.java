/*
 * Forwards to MD5.encryptStr for a lowercase hex MD5 of a string.
 */
package com.cyvanex.park.util;

import cn.com.pelrara.util.MD5;

public class BaseUtil {

    /**
     * 32位小写十六进制MD5
     */
    public static String MD5(String str) {
        return MD5.encryptStr(str);
    }
}
