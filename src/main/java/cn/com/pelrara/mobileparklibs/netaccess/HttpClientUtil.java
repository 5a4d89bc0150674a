/*
 * Blocking HTTP helper over HttpURLConnection. doGet puts the encoded parameters in the query
 * string, doPost sends them as a UTF-8 form body, and both go through send and then toText.
 * Failures are logged and returned as null rather than thrown.
 */
package cn.com.pelrara.mobileparklibs.netaccess;

import android.util.Log;

import cn.com.pelrara.util.FileOperation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP请求工具: 请求失败时返回null
 */
public class HttpClientUtil {
	private static final String TAG = HttpClientUtil.class.getSimpleName();
	private static final int TIMEOUT = 15000;

	public static String doGet(String url, List<NameValuePair> params) {
		return toText(doGet4GetFile(url, params));
	}

	public static String doPost(String url, List<NameValuePair> params) {
		return toText(doPost4GetFile(url, params));
	}

	public static byte[] doGet4GetFile(String url, List<NameValuePair> params) {
		String query = encode(params);
		if (query.length() > 0) {
			// Joins with "&" when the URL already has a query, so "/p?a=1" plus b=2 gives
			// "/p?a=1&b=2"; with no parameters the URL is left unchanged.
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return send(url, null, null);
	}

	public static byte[] doPost4GetFile(String url, List<NameValuePair> params) {
		// An empty parameter list still gives a non-null empty body, so the request stays a POST.
		return send(url, "application/x-www-form-urlencoded; charset=UTF-8", encode(params).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 参数编码为 name=value&name=value
	 */
	public static String encode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (NameValuePair p : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// URLEncoder encodes a space as "+" and reserved characters as %XX; a null
					// value becomes empty, so a=null gives "a=".
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				// Only UnsupportedEncodingException can arrive here, and the pairs built so far
				// are still returned.
				Log.e(TAG, "[encode]", e);
			}
		}
		return sb.toString();
	}

	/**
	 * 发送请求, body为null时用GET, 否则POST; 返回响应内容
	 */
	public static byte[] send(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each get 15 s separately, so one call can take longer than 15 s in
			// total.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// For a status of 400 or more getInputStream throws, so error responses also come back
			// as null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileOperation.copy(in, bytes);
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "[send]" + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 响应内容按UTF-8转为文本, null仍为null
	 */
	public static String toText(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}
}
