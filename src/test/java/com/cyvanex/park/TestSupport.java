package com.cyvanex.park;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared steps of the app's tests: waiting for background work and a signed-in user.
 */
public final class TestSupport {
    public static final String PHONE = "13912345678";

    /** Runs the main looper until done holds, at most 15 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Nobody signed in: what the app holds in VO at a cold start. */
    public static void signOut() {
        VO.phone = "";
        VO.usName = "";
        VO.userId = "";
        VO.token = "";
        VO.headimg = "";
    }

    /** A user in "parkingcache", as the login screen leaves it, without the server. */
    public static void signInLocally() {
        RuntimeEnvironment.getApplication().getSharedPreferences("parkingcache", 0).edit()
                .putString("phone", PHONE).putString("usName", "用户5678").putString("userId", "1001").commit();
        VO.phone = PHONE;
    }

    /** Signs in through LoginActivity against the stand-in server; returns the finished screen. */
    public static LoginActivity signInWithServer() {
        StubServer.startOnce();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_id)).setText(PHONE);
        login.findViewById(R.id.yzm_id).performClick();
        waitForToast("发送成功!");
        ((EditText) login.findViewById(R.id.pwd_id)).setText(StubServer.smsCode(PHONE));
        login.findViewById(R.id.btn_id).performClick();
        waitUntil(login::isFinishing);
        return login;
    }
}
