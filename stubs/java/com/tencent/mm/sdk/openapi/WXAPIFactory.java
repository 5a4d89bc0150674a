package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory (a billing service that can't be had here). Its API
 * pays nothing: sendReq keeps the request in lastReq and no pay result ever comes back, so
 * the order stays unpaid.
 */
public class WXAPIFactory {
    /** The last request handed to sendReq, for tests to read. */
    public static PayReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                lastReq = req;
                return true;
            }
        };
    }
}
