/*
 * Calls ThirdInit against the stub server and checks two things: what it stores in UserConfig, and
 * the code it passes to callJSFunction(int). The callback can arrive off the test thread, so await
 * polls until a code arrives and removes it, which keeps results in order for the next call. setUp
 * points SysConfig at the stub server's address before each test.
 */
package cn.com.pelrara.mobileparklibs.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;
import cn.com.pelrara.mobileparklibs.config.SysConfig;
import cn.com.pelrara.mobileparklibs.config.UserConfig;

import com.cyvanex.park.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdInitTest {
    private static final String PHONE = "13800000001";
    private static final String KEY = "YOUR_APP_KEY";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Codes received by cal, in arrival order. await consumes them from the front.
     */
    private final List<Integer> results = new ArrayList<Integer>();
    private final JSCallInterface cal = new JSCallInterface() {
        @Override
        public void callJSFunction(int loginResult) {
            results.add(loginResult);
        }

        @Override
        public void callJSFunction(String action, String result) {
        }
    };

    @Before
    public void setUp() {
        StubServer.startOnce();
        SysConfig.setServerURL(app, "https://www.app-server.example/MobileServer/");
    }

    /**
     * Blocks until cal has reported a code, then removes and returns the oldest one.
     */
    private int await() {
        TestSupport.waitUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void answersAreStoredAndTheCallerIsCalledBack() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("thirdUserID", "0");
        params.put("pageParams", "a=1");
        // Success reports 1 and removes pageParams from the caller's own map. It also stores the
        // page URL, token, user ID, new page version and app ID, and keeps cal as SDKInit.call.
        ThirdInit.thirdInit(app, PHONE, "G1", params, "", KEY, cal);
        assertEquals(1, await());
        assertFalse(params.containsKey("pageParams"));
        assertTrue(UserConfig.getPageURL(app).endsWith("#/index"));
        assertFalse(UserConfig.getToken(app).isEmpty());
        assertFalse(UserConfig.getAppUserID(app).isEmpty());
        assertEquals("1.0.0", UserConfig.getPageVersionNew(app));
        assertEquals("G1", UserConfig.getAppID(app));
        assertSame(cal, SDKInit.call);

        // thirdInit2 appends its query to the page name, so "u_scan" with "x=1" gives
        // "#/u_scan?x=1".
        ThirdInit.thirdInit2(app, PHONE, "G1", null, "u_scan", "x=1", KEY, cal);
        assertEquals(1, await());
        assertTrue(UserConfig.getPageURL(app).endsWith("#/u_scan?x=1"));

        // This overload takes no callback, so the test waits for the stored page URL instead of a
        // code.
        ThirdInit.thirdInit(app, PHONE, "G1", null, "u_nearby", KEY);
        TestSupport.waitUntil(() -> UserConfig.getPageURL(app).endsWith("#/u_nearby"));
    }

    @Test
    public void failuresToastOrCallBackWithTheirCode() {
        // A wrong key only produces a toast; nothing reaches cal.
        ThirdInit.thirdInit(app, PHONE, "G1", null, "u_scan", "wrong", cal);
        TestSupport.waitForToast("key校验失败");
        assertTrue(results.isEmpty());

        // An empty phone number reports 2, and an unreachable server address reports -1.
        ThirdInit.thirdInit(app, "", "G1", null, "u_scan", KEY, cal);
        assertEquals(2, await());

        SysConfig.setServerURL(app, "https://127.0.0.1:9/");
        ThirdInit.thirdInit(app, PHONE, "G1", null, "u_scan", KEY, cal);
        assertEquals(-1, await());

        // With no active network, thirdInit2 reports -1 before returning, because results is
        // checked here without waiting. The single-element list also shows that the earlier
        // failures left no extra codes behind.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ThirdInit.thirdInit2(app, PHONE, "G1", null, "u_scan", "", KEY, cal);
        assertEquals(Arrays.asList(-1), results);
    }
}
