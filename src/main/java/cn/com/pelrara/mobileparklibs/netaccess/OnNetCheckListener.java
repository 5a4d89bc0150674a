/*
 * Callback that NetUtil.request calls, instead of sending, when no network is available.
 */
package cn.com.pelrara.mobileparklibs.netaccess;

/**
 * 网络检查监听: 无可用网络时回调
 */
public interface OnNetCheckListener {
	void netCheckER();
}
