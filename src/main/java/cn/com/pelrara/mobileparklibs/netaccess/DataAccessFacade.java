/*
 * Fetches data over HTTP through HttpClientUtil and turns each response into a ResultInfo, via one
 * shared instance from getInstance. The getData and postData methods fetch text and hand it to
 * jsonString2ResultInfo, which copies the top-level flags and converts known keys of the "data"
 * object into typed values; getFile returns raw bytes instead. A failed request is logged and
 * turned into a ResultInfo with a message rather than thrown. The static helpers share one Gson
 * instance to convert JSON to objects, objects to JSON, and objects into a Bundle of strings.
 */
package cn.com.pelrara.mobileparklibs.netaccess;

import android.os.Bundle;
import android.util.Log;

import cn.com.pelrara.mobileparklibs.bo.AppParkingSpace;
import cn.com.pelrara.mobileparklibs.bo.ParkGuidance;
import cn.com.pelrara.mobileparklibs.bo.ParkingSpacePoint;
import cn.com.pelrara.mobileparklibs.bo.ResultInfo;
import cn.com.pelrara.mobileparklibs.bo.UserBO;
import cn.com.pelrara.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 *	@ClassName: DataAccessFacade 
 *	@Description: 数据存取门面
 */
public class DataAccessFacade
{
	private static final String TAG = DataAccessFacade.class.getSimpleName();
	/**
	 * Private so that the only instance is the one held by DataAccessFacadeContainer.
	 */
	private DataAccessFacade() {  }
	public static final Gson gson;
	static {
		// Maps with non-primitive keys are written as arrays of key/value pairs, and Date fields
		// are read and written with this pattern, so the server must use the same format or date
		// parsing fails.
		gson = new GsonBuilder().enableComplexMapKeySerialization().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		
	};
	
	/**
	 * The holder class is initialised only on the first call, and the JVM runs that initialisation
	 * once even when threads race, so every caller gets the same instance without locking.
	 */
	public static DataAccessFacade getInstance()
	{
		return DataAccessFacadeContainer.access;
	}
	
	private static class DataAccessFacadeContainer
	{
		private static DataAccessFacade access = new DataAccessFacade();
	}
	
	/**
	 * A null body is treated as a network failure, while any other body is parsed; an exception
	 * thrown around the request itself is only logged, and the ResultInfo built at the start is
	 * returned unchanged.
	 */
	public ResultInfo getData(String url, List<NameValuePair> deviceParams)
	{
		ResultInfo result = new ResultInfo();
		try
		{
			String info = HttpClientUtil.doGet(url, deviceParams);
			if (info == null)
			{
				result.setSuccess(false);
				result.setLogin(false);
				result.setMessage("网络连接错误,请检查手机数据连接是否有误.无线接入点应为NET.");
				Log.d(TAG, "[getData]" + "网络连接错误,请检查手机数据连接是否有误.无线接入点应为NET.");
			}
			else{
				// Only the first 1000 characters are logged, so a 5000-character body writes 1000
				// to the log while the full text is still parsed.
				Log.i(TAG, "[getData]" + (info.length() > 1000 ? info.substring(0, 1000) : info));
				try
				{
					// The parsed object replaces the one created above, so nothing set on the
					// earlier object carries over.
					result= jsonString2ResultInfo(info);
				}
				catch (Exception e)
				{
					result.setSuccess(false);
					result.setLogin(false);
					result.setMessage("json2class转换失败");
					Log.e(TAG, "[getData]", e);
				}
			}
		}
		catch (Exception exp)
		{
			Log.e(TAG, "[getData]" + "异常.", exp);
		}
		return result;
	}
	
	public ResultInfo getData(String url, String params, List<NameValuePair> deviceParams)
	{
		// The two strings are joined as they are, so params must carry its own separator, for
		// example "/api" + "?id=3".
		return getData(url + params, deviceParams);
	}
	
	public ResultInfo getData(String url)
	{
		return getData(url, null);
	}
	
	/**
	 * Unlike getData, an empty body also counts as a network failure, and the whole body is logged
	 * without truncation.
	 */
	public ResultInfo postData(String url, List<NameValuePair> deviceParams)
	{
		ResultInfo result = new ResultInfo();
		try
		{
			Log.d(TAG, "[postData]URL: " + url);
			String info = HttpClientUtil.doPost(url, deviceParams);
			if (info == null || info.length() == 0)
			{//网络连接错误
				result.setSuccess(false);
				result.setLogin(false);
				result.setMessage("网络连接错误,请检查手机数据连接是否有误.无线接入点应为NET.");
				Log.d(TAG, "[postData]" + "网络连接错误,请检查手机数据连接是否有误.无线接入点应为NET.");
			}
			else
			{//连接成功
				Log.d(TAG, "[postData]result=" + info);
				try
				{
					result = jsonString2ResultInfo(info);
				}
				catch (Exception e)
				{
					result.setSuccess(false);
					result.setLogin(false);
					result.setMessage("json2class转换失败");
					Log.e(TAG, "[postData]", e);
					Log.e(TAG, "[postData]", e);
				}
			}
		}
		catch (Exception exp)
		{
			Log.e(TAG, "[postData]" + "异常.", exp);
		}
		return result;
	}
	
	/**
	 * Only the exact lowercase string "post" selects POST; null or any other value, including
	 * "POST", uses GET. On failure only success and the message are set, not the login flag, and
	 * on success the bytes are stored under the key "img".
	 */
	public ResultInfo getFile(String method, String url, List<NameValuePair> deviceParams)
	{
		ResultInfo ret = new ResultInfo();
		try
		{
			Log.d(TAG, "[getFile]URL: " + url);
			byte[] getByte = null;
			if (method != null && method.equals("post"))
			{
				getByte = HttpClientUtil.doPost4GetFile(url, deviceParams);
				
			}
			else
			{
				getByte = HttpClientUtil.doGet4GetFile(url, deviceParams);
			}
			if (getByte == null || getByte.length == 0)
			{
				//网络连接错误
				ret.setSuccess(false);
				ret.setMessage("网络连接错误,请检查手机数据连接是否有误.无线接入点应为NET.");
				Log.w(TAG, "[getFile]" + "网络连接错误,请检查手机数据连接是否有误.无线接入点应为NET.");
			}
			else
			{
				Log.d(TAG, "[getFile]result.length=" + getByte.length);
				ret.setSuccess(true);
				ret.setData("img", getByte);
			}
		}
		catch (Exception exp)
		{
			Log.e(TAG, "[getFile]" + "异常.", exp);
		}
		return ret;
	}
	/**
	 * Blank input, as judged by StringUtil.isNull2, gives "查询错误". Otherwise each top-level flag is
	 * copied only when it has the expected JSON type, so a missing or mistyped field leaves the
	 * ResultInfo default. The "data" object is converted key by key; without it, a "weatherinfo"
	 * object is used instead. Any exception stops parsing but keeps what was already set: if
	 * "appUser" fails to convert, the flags and earlier keys remain.
	 */
	public ResultInfo jsonString2ResultInfo(String json)
	{
		ResultInfo ret = new ResultInfo();
		if (StringUtil.isNull2(json))
		{//查询错误
			ret.setSuccess(false);
			ret.setMessage("查询错误");
		}
		else
		{
			try
			{
				// A top-level array or primitive makes getAsJsonObject throw, which the final
				// catch absorbs, so such input returns a ResultInfo with nothing set.
				JsonObject jobj = new JsonParser().parse(json.trim()).getAsJsonObject();
				JsonElement je;
				je = jobj.get("success");
				// Only a JSON boolean counts here; the string "true" or the number 1 is ignored.
				if (je != null && !je.isJsonNull() && je.isJsonPrimitive() && je.getAsJsonPrimitive().isBoolean())
				{
					ret.setSuccess(je.getAsBoolean());
				}
				//login
				je = jobj.get("login");
				if (je != null && !je.isJsonNull() && je.isJsonPrimitive() && je.getAsJsonPrimitive().isBoolean())
				{
					ret.setLogin(je.getAsBoolean());
				}
				//message
				je = jobj.get("message");
				if (je != null && !je.isJsonNull() && je.isJsonPrimitive() && je.getAsJsonPrimitive().isString())
				{
					ret.setMessage(je.getAsString());
				}
				//authorized
				je = jobj.get("authorized");
				if (je != null && !je.isJsonNull() && je.isJsonPrimitive() && je.getAsJsonPrimitive().isBoolean())
				{
					ret.setAuthorized(je.getAsBoolean());
				}
				je = jobj.get("data");
				if (je != null && !je.isJsonNull() && je.isJsonObject())
				{
					JsonObject job = je.getAsJsonObject();
					// A new map is installed before any entry is added, so keys from earlier
					// results never mix into this one.
					ret.setData(new HashMap<String, Object>());
					Set<Entry<String, JsonElement>> mes = job.entrySet();
					// Each key is checked against the branches in order, and the first match
					// decides the conversion: plain strings, Long counters, or typed business
					// objects.
					for (Entry<String, JsonElement> entry : mes)
					{
						//token
						if (entry.getKey().equals("token"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								// Converting to String also accepts a JSON number, so 42 is stored
								// as "42".
								ret.setData("token", gson.fromJson(entry.getValue(), String.class));
							}
						}
						//appUserID
						else if (entry.getKey().equals("appUserID"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("appUserID", gson.fromJson(entry.getValue(), String.class));
							}
						}
						//pageURL
						else if (entry.getKey().equals("pageURL"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("pageURL", gson.fromJson(entry.getValue(), String.class));
							}
						}
						//pageVersion
						else if (entry.getKey().equals("pageVersion"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("pageVersion", gson.fromJson(entry.getValue(), String.class));
							}
						}
						//appUser
						else if (entry.getKey().equals("appUser"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								// The object is bound to UserBO fields by Gson, with dates in the
								// format configured above.
								ret.setData("appUser", gson.fromJson(entry.getValue(), new TypeToken<UserBO>() {}.getType()));
							}
						}
						//parkingSpacePoint
						else if (entry.getKey().equals("parkingSpacePoint"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("parkingSpacePoint", gson.fromJson(entry.getValue(), new TypeToken<ParkingSpacePoint>() {}.getType()));
							}
						}
						//parkEntrancePoint
						else if (entry.getKey().equals("parkEntrancePoint"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("parkEntrancePoint", gson.fromJson(entry.getValue(), new TypeToken<ParkingSpacePoint>() {}.getType()));
							}
						}
						//isPresence
						else if (entry.getKey().equals("isPresence"))
						{
							JsonElement nje = entry.getValue();
							// Only a JSON number is kept, and getAsInt drops any fraction, so 1.7
							// becomes 1, while the string "1" is skipped.
							if (nje != null && !nje.isJsonNull() && nje.isJsonPrimitive() && nje.getAsJsonPrimitive().isNumber())
							{
								ret.setData("isPresence", Integer.valueOf(nje.getAsInt()));
							}
						}
						//map_url
						else if (entry.getKey().equals("map_url"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("map_url", gson.fromJson(entry.getValue(), new TypeToken<String>() {}.getType()));
							}
						}
						//map_md5
						else if (entry.getKey().equals("map_md5"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("map_md5", gson.fromJson(entry.getValue(), new TypeToken<String>() {}.getType()));
							}
						}
						//pageURL
						else if (entry.getKey().equals("pageURL"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("pageURL", gson.fromJson(entry.getValue(), new TypeToken<String>() {}.getType()));
							}
						}
						//page_md5
						else if (entry.getKey().equals("page_md5"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("page_md5", gson.fromJson(entry.getValue(), new TypeToken<String>() {}.getType()));
							}
						}
						//qr_last
						else if (entry.getKey().equals("qr_last"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								// Stored as a Long, so readers must cast to Long rather than
								// Integer.
								ret.setData("qr_last", gson.fromJson(entry.getValue(), new TypeToken<Long>() {}.getType()));
							}
						}
						//feature_last
						else if (entry.getKey().equals("feature_last"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("feature_last", gson.fromJson(entry.getValue(), new TypeToken<Long>() {}.getType()));
							}
						}
						//mapPoint_last
						else if (entry.getKey().equals("mapPoint_last"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("mapPoint_last", gson.fromJson(entry.getValue(), new TypeToken<Long>() {}.getType()));
							}
						}
						//guidance_last
						else if (entry.getKey().equals("guidance_last"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("guidance_last", gson.fromJson(entry.getValue(), new TypeToken<Long>() {}.getType()));
							}
						}
						//config
						else if (entry.getKey().equals("config"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("config", gson.fromJson(entry.getValue(), new TypeToken<String>() {}.getType()));
							}
						}
						//ParkGuidance
						else if (entry.getKey().equals("ParkGuidance"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("ParkGuidance", gson.fromJson(entry.getValue(), new TypeToken<ParkGuidance>() {}.getType()));
							}
						}
						//currentPoint
						else if (entry.getKey().equals("currentPoint"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("currentPoint", gson.fromJson(entry.getValue(), new TypeToken<ParkingSpacePoint>() {}.getType()));
							}
						}
						//probelist
						else if (entry.getKey().equals("probelist"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								// The full generic type keeps each element a ParkGuidance; with a
								// raw List, Gson would produce maps.
								ret.setData("probelist", gson.fromJson(entry.getValue(), new TypeToken<List<ParkGuidance>>() {}.getType()));
							}
						}
						//parkspaceList
						else if (entry.getKey().equals("parkspaceList"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("parkspaceList", gson.fromJson(entry.getValue(), new TypeToken<List<AppParkingSpace>>() {}.getType()));
							}
						}
						//currentPoint
						else if (entry.getKey().equals("currentPoint"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("currentPoint", gson.fromJson(entry.getValue(), new TypeToken<ParkingSpacePoint>() {}.getType()));
							}
						}
						//ParkGuidance
						else if (entry.getKey().equals("ParkGuidance"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("ParkGuidance", gson.fromJson(entry.getValue(), new TypeToken<ParkGuidance>() {}.getType()));
							}
						}
						//page_url
						else if (entry.getKey().equals("page_url"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								ret.setData("page_url", gson.fromJson(entry.getValue(), new TypeToken<String>() {}.getType()));
							}
						}
						//errorType
						else if (entry.getKey().equals("errorType"))
						{
							JsonElement nje = entry.getValue();
							if (nje != null && !nje.isJsonNull())
							{
								// Parsed as Integer, then stored as its decimal text, so 3 arrives
								// as "3".
								ret.setData("errorType", ((Integer) gson.fromJson(entry.getValue(), new TypeToken<Integer>() {}.getType())).toString());
							}
						}
						else
						{
							// Unknown keys keep their raw JSON text: the string "abc" is stored
							// with its quotes as "\"abc\"", a JSON null as "null", and an object
							// as its JSON.
							ret.setData(entry.getKey(), entry.getValue().toString());
						}
					}
				}
				else
				{
					// Used only when "data" is missing or is not an object, and success is forced
					// to true whatever the top-level flag said.
					je = jobj.get("weatherinfo");
					if (je != null && !je.isJsonNull() && je.isJsonObject())
					{
						ret.setData(new HashMap<String, Object>());
						// Each value is converted to a String, so numeric weather fields arrive as
						// text.
						ret.setData("weatherinfo", gson.fromJson(je, new TypeToken<Map<String, String>>() {}.getType()));
						ret.setSuccess(true);
					}
				}
			}
			catch (Exception exp)
			{
				//解析出错时返回已解析的部分
			}
		}
		return ret;
	}
	/**
	 * Meant for non-generic targets; for generic types use the Type overload.
	 */
	public static <T> T json2class(String json, Class<T> claz)
	{
		return gson.fromJson(json, claz);
	}
	
	public static <T> T json2class(String json, Type type)
	{
		// type names T in full (e.g. new TypeToken<Map<String, UserBO>>() {}.getType()): a type
		// variable is erased at run time, so Gson could only make maps and lists from it.
		return gson.fromJson(json, type);
	}
	
	/**
	 * Fields that are null are left out, since the shared Gson does not enable null serialisation,
	 * and Date fields use the configured pattern.
	 */
	public static String class2json(Object claz)
	{
		return gson.toJson(claz);
	}
	
	/**
	 * The object is serialised with Gson, re-read with org.json, and each top-level key is stored
	 * as a string: the number 3 becomes "3" and a nested object becomes its JSON text. Null fields
	 * produce no key. On error the Bundle is returned with the keys added so far.
	 */
	public static Bundle class2params(Object claz)
	{
		String json = class2json(claz);
		Bundle params = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				String value = jsonObject.getString(key);
				params.putString(key, value);
			}
		} catch (Exception e) {
			Log.e(TAG, "[class2params]转换出错", e);
		}
		return params;
	}
	
	
	/**
	 * The result is cast to List<T> without a check, so the Type must describe the list with its
	 * element type, for example new TypeToken<List<AppParkingSpace>>() {}.getType().
	 */
	public static <T> List<T> json2list(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
