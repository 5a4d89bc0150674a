/*
 * Builds endpoint URLs by appending fixed paths to the server base URL, which is read from
 * SysConfig on every call.
 */
package com.cyvanex.park.util.netutil;

import cn.com.pelrara.mobileparklibs.config.SysConfig;

public class NetUrls {

    public static String getSmsCodeURL(){
        return SysConfig.getServerURL()+"/public/v3api/smscode";
    }

    public static String loginURL(){
        return SysConfig.getServerURL()+"/public/login";
    }
}
