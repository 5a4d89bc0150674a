package com.cyvanex.park.util.netutil;

import com.cyvanex.park.config.SysConfigs;

/**
 * Each URL is rebuilt on every call, so it always follows the current value of getServerURL.
 */
public class NetUrls {

    public static String getSmsCodeURL(){
        return SysConfigs.getServerURL()+"/public/v3api/smscode";
    }

    public static String loginURL(){
        return SysConfigs.getServerURL()+"/public/login";
    }
}
