/*
 * Drives LoginActivity against the stub server, which records each SMS code it sends so the test
 * can read it back. Each test starts signed out with a fresh activity. Sign-in needs a phone
 * number and then a code, and server answers arrive after the click returns, so toasts and
 * finishing are awaited.
 */
package com.cyvanex.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.signOut();
        StubServer.startOnce();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void smsCodeNeedsAPhoneThenIsSentWithACountdown() {
        // Without a phone number, the code request stops at a toast.
        login.findViewById(R.id.yzm_id).performClick();
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.phone_id)).setText(TestSupport.PHONE);
        login.findViewById(R.id.yzm_id).performClick();
        TestSupport.waitForToast("发送成功!");
        assertNotNull(StubServer.smsCode(TestSupport.PHONE));
        // After a successful send, the code button's text becomes a countdown ending in "S后重发".
        assertTrue(((TextView) login.findViewById(R.id.yzm_text_id)).getText().toString().endsWith("S后重发"));
    }

    @Test
    public void signInNeedsBothFieldsRefusesAWrongCodeAndStoresTheUser() {
        login.findViewById(R.id.btn_id).performClick();
        assertEquals("手机号和验证码都不能为空哦!", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.phone_id)).setText(TestSupport.PHONE);
        login.findViewById(R.id.yzm_id).performClick();
        TestSupport.waitForToast("发送成功!");
        String code = StubServer.smsCode(TestSupport.PHONE);
        ((EditText) login.findViewById(R.id.pwd_id)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_id).performClick();
        TestSupport.waitForToast("验证码错误");
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.pwd_id)).setText(code);
        // The right code finishes the activity and writes phone, name, head image and a non-empty
        // token to parkingcache. It also sets VO.phone.
        login.findViewById(R.id.btn_id).performClick();
        TestSupport.waitUntil(login::isFinishing);
        SharedPreferences cache = login.getSharedPreferences("parkingcache", 0);
        assertEquals(TestSupport.PHONE, cache.getString("phone", ""));
        assertEquals("用户5678", cache.getString("usName", ""));
        assertEquals("drawable://2131099826", cache.getString("headimg", ""));
        assertFalse(cache.getString("ustoken", "").isEmpty());
        assertEquals(TestSupport.PHONE, VO.phone);
    }

    @Test
    public void broughtToFrontClosesWithoutCrashing() {
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT, create alone already finishes the activity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create().get();
        assertTrue(again.isFinishing());
        // a device throws SuperNotCalledException when onCreate returns with this still false
        assertTrue(ReflectionHelpers.<Boolean>getField(again, "mCalled"));
    }

    @Test
    public void firstBackOnlyWarns() {
        // The first back press returns false, shows the press-again toast and keeps the activity
        // open.
        assertFalse(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
