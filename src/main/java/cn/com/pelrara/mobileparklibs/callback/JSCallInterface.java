package cn.com.pelrara.mobileparklibs.callback;

/**
 * SDK回调接口: 初始化结果和页面发起的应用动作
 */
public interface JSCallInterface {

	/**
	 * 初始化结果
	 * @param loginResult 1:成功, 2:未登录, -1:失败或无网络
	 */
	void callJSFunction(int loginResult);

	/**
	 * 页面发起的应用动作
	 * @param action 动作
	 * @param result 参数
	 */
	void callJSFunction(String action, String result);
}
