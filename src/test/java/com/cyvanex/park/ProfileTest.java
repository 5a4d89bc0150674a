package com.cyvanex.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.pelrara.mobileparklibs.WebActivity;
import cn.com.pelrara.mobileparklibs.config.UserConfig;
import cn.com.pelrara.mobileparklibs.netaccess.HttpClientUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestSupport.signOut();
        StubServer.startOnce();
    }

    private MainTabActivity profile() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.findViewById(R.id.tab_menu_3).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void profileShowsTheUserAndItsEntriesOpenPages() {
        TestSupport.signInLocally();
        MainTabActivity activity = profile();
        assertEquals("用户5678", ((TextView) activity.findViewById(R.id.user_name_view)).getText().toString());
        assertEquals(TestSupport.PHONE, ((TextView) activity.findViewById(R.id.user_phone_view)).getText().toString());
        assertEquals("drawable://2131099826", VO.headimg);
        assertEquals(2131099826, R.drawable.head1);
        assertNotNull(ImageLoader.getInstance().loadImageSync(VO.headimg));

        activity.findViewById(R.id.btn_id_6).performClick();
        assertEquals(WebActivity.class.getName(), HomeEntriesTest.opened(activity).getComponent().getClassName());
        assertTrue(UserConfig.getPageURL(activity).endsWith("#/u_lock"));
    }

    @Test
    public void signedOutEntryOpensLogin() {
        MainTabActivity activity = profile();
        activity.findViewById(R.id.my_order).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementsOpenTheirAssetPage() throws IOException {
        MainTabActivity activity = profile();
        activity.findViewById(R.id.btn_id_ys).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("id", 0));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私权政策", ((TextView) page.findViewById(R.id.title_id)).getText().toString());
        assertEquals("file:///android_asset/ysxy.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_contain_id)).getLastLoadedUrl());
        assertTrue(new String(page.getAssets().open("ysxy.html").readAllBytes(), "UTF-8").contains("隐私权政策"));

        activity.findViewById(R.id.btn_id_xy).performClick();
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("服务协议", ((TextView) page.findViewById(R.id.title_id)).getText().toString());
        assertTrue(new String(page.getAssets().open("fwxy.html").readAllBytes(), "UTF-8").contains("服务协议"));
    }

    @Test
    public void signOutAsksFirstThenClearsTheUser() {
        TestSupport.signInLocally();
        MainTabActivity activity = profile();
        activity.findViewById(R.id.quit_btn_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestSupport.PHONE, VO.phone);

        activity.findViewById(R.id.quit_btn_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", VO.phone);
        assertEquals("", activity.getSharedPreferences("parkingcache", 0).getString("phone", "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newHeadImageIsUploadedAndStoredAndAFailedUploadStoresNothing() throws IOException {
        TestSupport.signInWithServer();
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("parkingcache", 0);
        HeadActivity head = Robolectric.buildActivity(HeadActivity.class).setup().get();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        pick(head, png);
        TestSupport.waitForToast("修改成功");
        String url = cache.getString("headimg", "");
        assertTrue(url.startsWith("https://www.app-server.example/MobileServer/upload/head/"));
        assertEquals(url, VO.headimg);
        assertTrue(Arrays.equals(png, HttpClientUtil.doGet4GetFile(url, null)));

        cache.edit().putString("ustoken", "stale").commit();
        pick(head, png);
        TestSupport.waitForToast("用户未登录");
        assertEquals(url, cache.getString("headimg", ""));
    }

    private static void pick(Activity head, byte[] image) throws IOException {
        head.findViewById(R.id.head_pick_id).performClick();
        Intent chooser = shadowOf(head).getNextStartedActivity();
        assertFalse(chooser == null);
        File file = new File(head.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        shadowOf(head).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
