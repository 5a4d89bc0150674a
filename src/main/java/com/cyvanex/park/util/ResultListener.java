package com.cyvanex.park.util;

/**
 * 网络请求结果监听
 */
public interface ResultListener {
    /**
     * 在UI线程收到响应内容, 请求失败时为""
     */
    void doPost(String result);
}
