/*
 * Keeps process-wide static state for the library and offers two checks against Android system
 * services. The state is an application id with a preset default, a Context that is null until
 * `setInstance` runs, and the JavaScript callback that `ThirdInit` stores before each token
 * request. The static setters and getters only store and return these references.
 * `isNetworkAvailable` and `isRunning` keep no state: each takes a Context and asks the
 * connectivity or activity service directly.
 */
package cn.com.pelrara.mobileparklibs.init;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;

import java.util.Date;
import java.util.List;

public class SDKInit{

	private final static String TAG = SDKInit.class.getName();
	private static final String IsParkMapActivityCreated = "IsParkMapActivityCreated";
	private static String mApplicationId = "cn.com.pelrara.mobileparksdk";
	private boolean isParkMapActivityCreated = false;
	private Date date1,date2;
	/**
	 * Replaced on every `ThirdInit.thirdInit` or `thirdInit2` call, so it holds the latest
	 * caller's callback, or null after the overload without one.
	 */
	public static JSCallInterface call;

	private int newMsgCount;
	private String mSDCardPath;
	private static Context mInstance;
	private boolean naviInit;
	
	public SDKInit(){
		date1 = null;
		date2 = null;
		newMsgCount = 0;
		mSDCardPath = null;
		naviInit = false;
	}
	
	/**
	 * 设置Application ID
	 * @param applicationId
	 */
	public static void setApplicationId(String applicationId){
		mApplicationId = applicationId;
	}
	
	/**
	 * 获取Application ID
	 * @return
	 */
	public static String getApplicationId(){
		return mApplicationId;
	}
	
	/**
	 * 设置mInstance
	 * @param mInstance
	 */
	public static void setInstance(Context mInstance) {
		SDKInit.mInstance = mInstance;
	}
	
	/**
	 * 获取mInstance
	 * @return Context
	 */
	public static Context getInstance(){
		return mInstance;
	}
	
	/**
	 * 判断当前网络是否可用
	 * @param mContext
	 * @return
	 */
	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when the service exists, there is an active network, it reports
		// connected, and its state is CONNECTED; every other case returns false.
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 判断自己的应用是否有任务在运行
	 * @return
	 */
	public static boolean isRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// `Integer.MAX_VALUE` asks for every task. The loop returns on the first task whose base
		// activity package matches ours (case-insensitive), and false when the list is empty or
		// nothing matches.
		List<RunningTaskInfo> list = am.getRunningTasks(Integer.MAX_VALUE);
		for (RunningTaskInfo info : list) {
			if (context.getPackageName().equalsIgnoreCase(info.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	
}
