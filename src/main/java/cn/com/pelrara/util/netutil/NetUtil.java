/*
 * Checks connectivity, then queues a Volley StringRequest on the shared static queue. The response
 * text is turned into a ResultInfo for NetListenerR, and a Volley error reaches NetListenerError
 * as a string. By default Volley delivers both callbacks on the main thread.
 */
package cn.com.pelrara.util.netutil;

import android.net.Uri;

import cn.com.pelrara.mobileparklibs.bo.ResultInfo;
import cn.com.pelrara.mobileparklibs.init.SDKInit;
import cn.com.pelrara.mobileparklibs.netaccess.DataAccessFacade;
import cn.com.pelrara.mobileparklibs.netaccess.OnNetCheckListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * SDK网络请求: 先检查网络, 再经Volley发送, 结果转为ResultInfo
 */
public class NetUtil {
	/**
	 * Must be assigned before request is called, because request uses it directly.
	 */
	public static RequestQueue queue;

	public interface NetListenerR {
		void onResponse(ResultInfo resultInfo);
	}

	public interface NetListenerError {
		void onErrorResponse(String error);
	}

	public static void request(int method, String url, final Map<String, String> params, final NetListenerR listener,
							   final NetListenerError errorListener, OnNetCheckListener netCheckListener) {
		if (!SDKInit.isNetworkAvailable(SDKInit.getInstance())) {
			// When offline, only the check listener is called and neither result listener fires;
			// the check listener must be non-null here.
			netCheckListener.netCheckER();
			return;
		}
		if (method == Request.Method.GET && params != null) {
			// GET parameters go into the query string with encoding, so key "id" with value "7"
			// appends "id=7". For other methods, getParams gives them to Volley as the form body.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.appendQueryParameter(e.getKey(), e.getValue());
			}
			url = builder.build().toString();
		}
		queue.add(new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onResponse(DataAccessFacade.getInstance().jsonString2ResultInfo(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(String.valueOf(error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}
}
