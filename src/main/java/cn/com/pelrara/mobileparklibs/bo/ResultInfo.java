/*
 * Mutable server reply holding a success flag, a login flag, a message and a map of named data.
 * New instances start logged-in, with message "" and an empty HashMap, so getMessage and getData
 * are non-null until a setter replaces them.
 */
package cn.com.pelrara.mobileparklibs.bo;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器返回结果
 */
public class ResultInfo {
	private boolean success;
	/** 未收到相反的答复前视为已登录 */
	private boolean login = true;
	private String message = "";
	private boolean authorized;
	private Map<String, Object> data = new HashMap<String, Object>();

	public boolean isSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }

	public boolean isLogin() { return login; }
	public void setLogin(boolean login) { this.login = login; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }

	public void setAuthorized(boolean authorized) { this.authorized = authorized; }

	public Map<String, Object> getData() { return data; }
	public void setData(Map<String, Object> data) { this.data = data; }
	/**
	 * Puts into the current map, so it adds to whatever map setData(Map) installed last.
	 */
	public void setData(String key, Object value) { data.put(key, value); }
}
