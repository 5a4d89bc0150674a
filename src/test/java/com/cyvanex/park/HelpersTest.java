/*
 * Checks app-wide helpers under Robolectric: SDKInit's app, network and task queries, URL building
 * in NetUrls from the server setting, and CustomProgressDialog. runningTask fakes the
 * ActivityManager task list. The running and top-activity checks read that list, and so does the
 * dialog's show, which only appears when its activity is on top.
 */
package com.cyvanex.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import cn.com.pelrara.mobileparklibs.config.SysConfig;
import cn.com.pelrara.mobileparklibs.init.SDKInit;

import com.cyvanex.park.util.netutil.NetUrls;
import com.cyvanex.park.util.view.CustomProgressDialog;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkInitKnowsTheAppNetworkAndTasks() {
        assertEquals("com.cyvanex.park", SDKInit.getApplicationId());
        assertEquals(app, SDKInit.getInstance());
        // Network availability follows the active network info; once that is cleared, the check
        // turns false.
        assertTrue(SDKInit.isNetworkAvailable(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(SDKInit.isNetworkAvailable(app));

        // With no tasks the app counts as not running. A task whose top is LoginActivity makes the
        // app running and LoginActivity the top activity.
        assertFalse(SDKInit.isRunning(app));
        runningTask(LoginActivity.class.getName());
        assertTrue(SDKInit.isRunning(app));
        assertTrue(PelraraApplication.isTopActivity(app, LoginActivity.class.getName()));
        assertFalse(PelraraApplication.isTopActivity(app, MainTabActivity.class.getName()));
    }

    @Test
    public void netUrlsFollowTheServerSetting() {
        SysConfig.setServerURL(app, "https://server.example/M/");
        // Paths are appended to the stored server URL as they are, so a trailing slash on the
        // setting gives the double slash.
        assertEquals("https://server.example/M//public/login", NetUrls.loginURL());
        assertEquals("https://server.example/M//public/v3api/smscode", NetUrls.getSmsCodeURL());
    }

    @Test
    public void progressDialogShowsItsTextOnTheTopActivityAndHideDismisses() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CustomProgressDialog dialog = new CustomProgressDialog(activity);
        // show does nothing while the task list does not put the dialog's activity on top.
        dialog.show("加载中", true);
        assertFalse(dialog.isShowing());

        runningTask(LoginActivity.class.getName());
        dialog.show("加载中", true);
        assertTrue(dialog.isShowing());
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.tv_loading)).getText().toString());
        // hide dismisses the dialog, so isShowing turns false.
        dialog.hide();
        assertFalse(dialog.isShowing());
    }

    /**
     * Replaces the shadow task list with one task whose base and top are both the named activity.
     */
    private void runningTask(String top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, top);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
