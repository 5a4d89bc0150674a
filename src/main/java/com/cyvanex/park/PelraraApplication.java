/*
 * Runs once per process before any activity. It hands the application context and package name to
 * SDKInit and sets up ImageLoader with defaults, and it also exposes itself as a static instance
 * along with two task helpers.
 */
package com.cyvanex.park;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.com.pelrara.mobileparklibs.init.SDKInit;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 应用入口: 初始化停车SDK的上下文和图片加载器
 */
public class PelraraApplication extends Application {
    private static PelraraApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SDKInit.setInstance(this);
        SDKInit.setApplicationId(getPackageName());
        // ImageLoader must be initialised before any displayImage call, such as those in the
        // adapters and HeadActivity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static PelraraApplication getInstance() {
        return instance;
    }

    /**
     * 本应用是否有任务在运行
     */
    public static boolean isRunning(Context context) {
        return SDKInit.isRunning(context);
    }

    /**
     * 指定的Activity是否在最前
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 21 this returns only the caller's own tasks, so other apps' activities are not
        // seen.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && className.equals(tasks.get(0).topActivity.getClassName());
    }
}
