/*
 * Asks a server for a session token and stores what it returns, and reports page visits. `init`
 * builds the shared Volley queue in `NetUtil.queue` once; every public method calls it first, so
 * `NetUtil.request` always has a queue. `thirdInit`/`thirdInit2` put the callback in
 * `SDKInit.call` and send a signed GET. On success they save the token, user ID, page URL, page
 * version and app ID through `UserConfig`, then call back with 1. A not-logged-in failure calls
 * back with 2, any other failure shows a toast, and a network error or failed net check calls back
 * with -1. `setPageAccessTotal` sends a GET and ignores the reply.
 */
package cn.com.pelrara.mobileparklibs.init;

import android.content.Context;
import android.util.Log;

import cn.com.pelrara.mobileparklibs.bo.ResultInfo;
import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;
import cn.com.pelrara.mobileparklibs.config.UserConfig;
import cn.com.pelrara.mobileparklibs.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.MD5;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.Toast;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ThirdInit {
	private final static String TAG = ThirdInit.class.getName();


	/**
	 * The queue is created only while null, so later calls reuse the queue from the first Context
	 * passed in.
	 */
	public static void init(Context context){

		Log.e("1111","111101init"+context);
		if (NetUtil.queue ==null) {
			Log.e("1111","111102init"+context);
			NetUtil.queue = Volley.newRequestQueue(context);
			Log.e("1111","111103init");
		}

	}

	/**
	 *
	 * @param context
	 * @param telNo:手机号
	 * @param userGroupID:应用分组ID
	 * @param mapParams:页面URL的column参数
	 * @param pageID:传入的页面ID，空时，取index，第1页
	 * @param privateKey:生成key用的私钥
	 */
   public static void thirdInit(final Context  context,String telNo,final String userGroupID,Map<String,String> mapParams,String pageID,String privateKey) {
	   // Passes a null callback, which also sets `SDKInit.call` to null; results then show only in
	   // `UserConfig` and in failure toasts.
	   thirdInit(context, telNo, userGroupID, mapParams, pageID, privateKey, null);
   }
	public static void thirdInit(final Context  context,String telNo,final String userGroupID,Map<String,String> mapParams,String pageID,String privateKey,final JSCallInterface cal) {

		init(context);
		// 页面发起的应用动作也交给调用方的回调
		SDKInit.call = cal;
		Log.e("1111","111101");
		// This one timestamp goes into both the signed key and the "timestamp" parameter, so the
		// two values always match.
		long timestamp=System.currentTimeMillis();
		// Plain string joining, e.g. telNo "138", userGroupID "7", timestamp 1000, privateKey "k"
		// gives "13871000k" before hashing; a null part becomes the text "null".
		String key= telNo+userGroupID+timestamp+privateKey;
		// 生成的key是大写字母。
		key=MD5.encryptStr(key).toUpperCase();
		// pageID must be non-null; "" is replaced by "index", any other value is sent as is.
		pageID = pageID.equals("") ? "index" : pageID;
		Log.e("1111","111102");
		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);//手机号
		map.put("userGroupID", "" + userGroupID);//应用分组ID
		map.put("pageID", "" + pageID);//页面ID
		map.put("key", "" + key);//key
		map.put("timestamp", "" + timestamp);
		// The `pageParams` entry is removed from the caller's own map. The remaining entries are
		// merged last, so a caller key such as "timestamp" overwrites the built value.
		if (mapParams!=null && mapParams.size()>0) {
			if (mapParams.containsKey("pageParams")) {
				mapParams.remove("pageParams");
			}
			map.putAll(mapParams);
		}

		Log.d("getTokenUrl:", NetUrl.getTokenUrl(context));

		NetUtil.request(Request.Method.GET, NetUrl.getTokenUrl(context), map, new NetUtil.NetListenerR() {


			@Override
			public void onResponse(ResultInfo resultInfo) {
				Log.e("1111","111103");
				// Each returned key is optional; a missing key leaves the earlier stored value in
				// place. Values are cast to String, so a non-String value throws
				// `ClassCastException`.
				if (resultInfo != null && resultInfo.isSuccess()) {
					if (resultInfo.getData().containsKey("token")) {
						String token = (String) resultInfo.getData().get("token");
						UserConfig.setToken(context, token);
					}
					Log.e("1111","111104");
					if (resultInfo.getData().containsKey("appUserID")) {
						String appUserID = (String) resultInfo.getData().get("appUserID");
						UserConfig.setAppUserID(context, appUserID);
					}
					Log.e("1111","111105");


					if (resultInfo.getData().containsKey("pageURL")) {
						String pageURL = (String) resultInfo.getData().get("pageURL");
						UserConfig.setPageURL(context,pageURL);
					}

					Log.e("1111","111106");
					if (resultInfo.getData().containsKey("pageVersion")) {
						String pageVersion = (String) resultInfo.getData().get("pageVersion");
						UserConfig.setPageVersionNew(context,pageVersion);
					}
					Log.e("1111","111107");
					// Stored on every success, whatever keys the response held.
					UserConfig.setAppID(context,userGroupID);
					if (cal != null) {
						// Called only after all values are saved, so the callback can read them
						// back from `UserConfig`.
						cal.callJSFunction(1);
					}
				}else{//请求失败
					// Code 2 needs a non-null result that is not logged in. A null result, or a
					// failure while logged in, goes to the toast instead, and the message falls
					// back to "初始化失败" when it is missing or empty.
					if (resultInfo != null && !resultInfo.isLogin()) {
						if (cal != null) {
							cal.callJSFunction(2);
						}
					}else {

						// 获取错误信息前，一定要进行判断，否则可能报错
						String error =resultInfo != null && !resultInfo.getMessage().equals("") ? resultInfo
								.getMessage() : "初始化失败";
						Toast.makeText(context, error, android.widget.Toast.LENGTH_SHORT).show();
					}
				}

			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String error) {
				// Network errors and failed net checks (`netCheckER` below) both report -1, so the
				// callback cannot tell them apart.
				if(cal!=null){
					cal.callJSFunction(-1);
				}
			}
		}, new OnNetCheckListener(){

			@Override
			public void netCheckER() {
				if(cal!=null){
					cal.callJSFunction(-1);
				}

			}

		});

	}
	
	
	/**
	 *
	 * @param context
	 * @param telNo:手机号
	 * @param userGroupID:应用分组ID
	 * @param mapParams:页面URL的column参数
	 * @param pageID:传入的页面ID，空时，取index，第1页
	 * @param pageParams:追加到页面URL后的参数
	 * @param privateKey:生成key用的私钥
	 * @param cal:回调参数
	 */
   public static void thirdInit2(final Context  context,String telNo,final String userGroupID,Map<String,String> mapParams,String pageID,final String pageParams,String privateKey,final JSCallInterface cal) {

		// Same flow as `thirdInit`, except `mapParams` is merged with any `pageParams` entry left
		// in, and `pageParams` is added to the stored page URL.
		init(context);
		SDKInit.call = cal;
		Log.e("1111","111101");
		long timestamp=System.currentTimeMillis();
		String key= telNo+userGroupID+timestamp+privateKey;
		// 生成的key是大写字母。
		key=MD5.encryptStr(key).toUpperCase();
		pageID = pageID.equals("") ? "index" : pageID;
		Log.e("1111","111102");
		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);//手机号
		map.put("userGroupID", "" + userGroupID);//应用分组ID
		map.put("pageID", "" + pageID);//页面ID
		map.put("key", "" + key);//key
		map.put("timestamp", "" + timestamp);
		if (mapParams!=null && mapParams.size()>0) {

			map.putAll(mapParams);
		}

		Log.d("getTokenUrl:", NetUrl.getTokenUrl(context));

		NetUtil.request(Request.Method.GET, NetUrl.getTokenUrl(context), map, new NetUtil.NetListenerR() {


			@Override
			public void onResponse(ResultInfo resultInfo) {
				Log.e("1111","111103");
				if (resultInfo != null && resultInfo.isSuccess()) {
					if (resultInfo.getData().containsKey("token")) {
						String token = (String) resultInfo.getData().get("token");
						UserConfig.setToken(context, token);
					}
					Log.e("1111","111104");
					if (resultInfo.getData().containsKey("appUserID")) {
						String appUserID = (String) resultInfo.getData().get("appUserID");
						UserConfig.setAppUserID(context, appUserID);
					}
					Log.e("1111","111105");


					if (resultInfo.getData().containsKey("pageURL")) {
						String pageURL = (String) resultInfo.getData().get("pageURL");
						// Added only when `StringUtil.isNull` rejects `pageParams`, e.g. "p.html"
						// with "a=1" becomes "p.html?a=1"; otherwise the URL is stored unchanged.
						if (!StringUtil.isNull(pageParams)) {
							pageURL=pageURL+"?"+pageParams;
						}

						UserConfig.setPageURL(context,pageURL);
					}

					Log.e("1111","111106");
					if (resultInfo.getData().containsKey("pageVersion")) {
						String pageVersion = (String) resultInfo.getData().get("pageVersion");
						UserConfig.setPageVersionNew(context,pageVersion);
					}
					Log.e("1111","111107");
					UserConfig.setAppID(context, userGroupID);
					if (cal != null) {
						cal.callJSFunction(1);
					}
				}else{//请求失败
					if (resultInfo != null && !resultInfo.isLogin()) {
						if (cal != null) {
							cal.callJSFunction(2);
						}
					}else {

						// 获取错误信息前，一定要进行判断，否则可能报错
						String error =resultInfo != null && !resultInfo.getMessage().equals("") ? resultInfo
								.getMessage() : "初始化失败";
						Toast.makeText(context, error, android.widget.Toast.LENGTH_SHORT).show();
					}
				}

			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String error) {
				if(cal!=null){
					cal.callJSFunction(-1);
				}
			}
		}, new OnNetCheckListener(){

			@Override
			public void netCheckER() {
				if(cal!=null){
					cal.callJSFunction(-1);
				}

			}

		});

	}
	
	
	/**
	 *
	 * @param context
	 * @param appTypeID(应用分组ID)
	 * @param activityName(页面activity全名)
	 * @param appUserID(用户ID)
	 */
	public static void setPageAccessTotal(Context context,int appTypeID,String activityName,String appUserID){
		// The request is sent without waiting for or acting on the reply; errors and failed net
		// checks are ignored.
		init(context);
		Map<String,String> mapParams = new HashMap<String,String>();
		// appTypeID is sent as its decimal text, e.g. 5 becomes "5".
		mapParams.put("appTypeID", "" + appTypeID);
		mapParams.put("activityName",activityName);
		mapParams.put("appUserID", appUserID);
		Log.d("setPageAccessTotal", "appTypeID: activityName:"+activityName+" appUserID:"+appUserID);
		NetUtil.request(Request.Method.GET, NetUrl.setTotal(context),mapParams,new NetUtil.NetListenerR(){

			@Override
			public void onResponse(ResultInfo resultInfo) {

				if(resultInfo!=null ){
					resultInfo.isSuccess();
				}

			}

		}, new NetUtil.NetListenerError(){

				@Override
				public void onErrorResponse(String error) {
				}

				}, new OnNetCheckListener(){

				@Override
				public void netCheckER() {
					}

				});

	}
}
