/*
 * Tests WebActivity under Robolectric. Each test stores settings in UserConfig, builds the
 * activity through start, then passes URLs to the WebView's client or chrome client and checks the
 * reply through the shadow's last loaded URL. The statics SDKInit.call and WXAPIFactory.lastReq
 * are reset before every test, so a callback or payment request from one test cannot reach the
 * next. App links begin with the scheme header that UserConfig derives from the stored app ID, so
 * setUp must run before hdr is called.
 */
package cn.com.pelrara.mobileparklibs;

import static android.Manifest.permission.CAMERA;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;
import cn.com.pelrara.mobileparklibs.config.UserConfig;
import cn.com.pelrara.mobileparklibs.init.SDKInit;
import cn.com.pelrara.util.Rsa;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * PAGE is the ordinary start page for most tests. SCAN is compared with the action of the
     * first started intent, to show that no scan screen opens before the camera permission is
     * granted.
     */
    static final String PAGE = "https://h.test/i", SCAN = "cn.com.pelrara.mobileparklibs";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both statics outlive a single test in the same JVM, so they are cleared here. The app ID
        // "a_1.b" is the input from which the start-URL test checks the scheme header.
        SDKInit.call = null;
        WXAPIFactory.lastReq = null;
        UserConfig.setAppID(app, "a_1.b");
        UserConfig.setToken(app, "tk");
    }

    /**
     * The URL goes into UserConfig, not the intent, because the activity reads its start page from
     * there. setup() runs create, start and resume, so the first load has already happened when
     * this returns.
     */
    WebActivity start(String url) {
        UserConfig.setPageURL(app, url);
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)).setup().get();
    }

    static WebView web(WebActivity a) { return a.findViewById(R.id.wv); }

    static ShadowWebView sw(WebActivity a) { return shadowOf(web(a)); }

    /**
     * Asserts that the client intercepts the link by returning true, then returns whatever the
     * activity loaded in response. That is a javascript: callback for app links, or the same URL
     * for an ordinary link.
     */
    static String open(WebActivity a, String url) {
        assertTrue(sw(a).getWebViewClient().shouldOverrideUrlLoading(web(a), url));
        return sw(a).getLastLoadedUrl();
    }

    @Test
    public void startLoadsPageUrlWithOptionsAndClearsOldCache() throws Exception {
        // A stale file under webCache, which start must delete because the stored page version and
        // the new page version differ.
        var cached = new File(app.getFilesDir(), "webCache/p");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        UserConfig.setPageVersion(app, "1");
        UserConfig.setPageVersionNew(app, "2");
        // Each pair is a start-URL suffix and the expected suffix after loading. options goes into
        // the query before any fragment and is joined with & when a query already exists, so
        // "?a=1#/h" becomes "?a=1&options=O#/h". The replace call below swaps O for the
        // URL-encoded value read back from the loaded URL.
        var cases = new String[][] {{"#/h", "?options=O#/h"}, {"?a=1#/h", "?a=1&options=O#/h"}, {"#", "?options=O#"}, {"", "?options=O"}, {"?a=1", "?a=1&options=O"}};
        String options = null;
        for (var c : cases) {
            var url = sw(start(PAGE + c[0])).getLastLoadedUrl();
            options = Uri.parse(url).getQueryParameter("options");
            assertEquals(PAGE + c[1].replace("O", URLEncoder.encode(options, "UTF-8")), url);
        }
        // Only the options from the last case are parsed. They carry the scheme header, SDK
        // version and token as JSON fields.
        var json = new JSONObject(options);
        assertEquals(hdr() + " 1.0.0 tk", json.get("schemeHeader") + " " + json.get("sdkVersion") + " " + json.get("token"));
        assertTrue(hdr().endsWith("100a1b") && !hdr().matches(".*[._].*")); // "_" + sdkVersion + "_" + appID, "." and "_" gone
        assertFalse(cached.getParentFile().exists());
        // After the cache is wiped, the new version "2" becomes the current page version.
        assertEquals("2", UserConfig.getPageVersion(app));
    }

    @Test
    public void appSchemeStartUrlGoesToCallbackAndCloses() {
        var got = new ArrayList<String>();
        SDKInit.call = new JSCallInterface() {
            public void callJSFunction(int result) { }
            public void callJSFunction(String action, String param) { got.add(action + "/" + param); }
        };
        start(PAGE);
        // An app-scheme start URL is not loaded. Its action and param go to SDKInit.call, here
        // joined as "pay/42", and the activity finishes.
        var a = start(hdr() + "://app?action=pay&param=42");
        assertEquals(List.of("pay/42"), got);
        assertTrue(a.isFinishing());
    }

    String hdr() { return UserConfig.getSchemeHeader(app); }

    /**
     * Builds a pay link whose order JSON is URL-encoded and whose callback is fn. The result is
     * the javascript: call the activity loaded in reply.
     */
    String pay(WebActivity a, int type, String order) {
        return open(a, hdr() + "://pay?payType=" + type + "&order=" + Uri.encode(order) + "&callback=fn");
    }

    /**
     * Expected reply for a refused payment: fn is called with success false and the given message.
     */
    static String fail(String message) { return "javascript:fn({success:false,message:'" + message + "'})"; }

    @Test
    public void mapAndPayLinks() {
        var a = start(PAGE);
        // With no map app installed, the amap link only produces a toast.
        open(a, "amapuri://route?x=1");
        assertEquals("抱歉，您的手机暂未安装高德地图", ShadowToast.getTextOfLatestToast());
        var wx = "{prepay_id:'p',paySign:'AAAA',wxPayData:{appID:'w'}}";
        // payType 2 is the WeChat path. It is refused with the install message while
        // com.tencent.mm is absent.
        assertEquals(fail("请先安装微信或者更换支付方式"), pay(a, 2, wx));
        var weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once WeChat is installed, both pay types reach signature checking. paySign "AAAA" does
        // not verify, so both fail with the signature-error message.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertEquals(fail("支付失败，验签错误"), pay(a, 1, "{alipayString:'o=1',paySign:'AAAA'}"));
        assertEquals(fail("支付失败，验签错误"), pay(a, 2, wx));
        // A WeChat order that carries errCode FAIL fails with the retry message instead.
        assertEquals(fail("支付失败，请您重试或者更换支付方式"), pay(a, 2, "{errCode:'FAIL'}"));
        // None of the refused payments produced a WeChat pay request.
        assertNull(WXAPIFactory.lastReq);
    }

    @Test
    public void rsaAcceptsOnlyTheSignedContent() throws Exception {
        // Signs "o=1" with a fresh SHA1withRSA key, then passes doCheck the Base64 signature and
        // the X.509-encoded public key. The exact signed content must pass and "o=2" must fail.
        var keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        var signer = Signature.getInstance("SHA1WithRSA");
        signer.initSign(keys.getPrivate());
        signer.update("o=1".getBytes());
        var b64 = Base64.getEncoder();
        String sign = b64.encodeToString(signer.sign()), key = b64.encodeToString(keys.getPublic().getEncoded());
        assertTrue(Rsa.doCheck("o=1", sign, key));
        assertFalse(Rsa.doCheck("o=2", sign, key));
    }

    @Test
    public void scanCodeAsksForCameraThenHandsTextToPage() {
        var a = start(PAGE);
        var sa = shadowOf(a);
        // The first scan request, made without camera permission, asks for CAMERA and opens no
        // scanner.
        open(a, hdr() + "://scanCode?callback=fn");
        assertNotEquals(SCAN, sa.getNextStartedActivityForResult().intent.getAction());
        assertEquals(CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(CAMERA);
        // After the grant, the same link starts an intent that resolves to ScanActivity.
        open(a, hdr() + "://scanCode?callback=fn");
        var scan = sa.getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), app.getPackageManager().resolveActivity(scan.intent, 0).activityInfo.name);
        // The scanned text, sent under the extra "2dcode", is passed to fn with its single quote
        // escaped, so it's becomes 'it\'s' inside the JavaScript string.
        sa.receiveResult(scan.intent, RESULT_OK, new Intent().putExtra("2dcode", "it's"));
        assertEquals("javascript:fn('it\\'s')", sw(a).getLastLoadedUrl());
    }

    @Test
    public void otherLinksLoadInPlaceBackGoesBackExitCloses() {
        var a = start(PAGE);
        // A plain https link is intercepted and then loaded in the same WebView.
        assertEquals("https://h.test/next", open(a, "https://h.test/next"));
        // When the WebView has history, back calls goBack instead of closing the activity. An
        // exitSDK link then finishes it.
        sw(a).setCanGoBack(true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, sw(a).getGoBackInvocations());
        open(a, hdr() + "://exitSDK");
        assertTrue(a.isFinishing());
    }

    static ShadowAlertDialog chooser(WebActivity a, List<Uri[]> got) {
        // got::add is the value callback, so each array or null that the activity delivers is
        // appended to got in order. The dialog must list camera first and album second.
        sw(a).getWebChromeClient().onShowFileChooser(web(a), got::add, null);
        var dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"相机", "相册"}, dialog.getItems());
        return dialog;
    }

    @Test
    public void locationGoesToThePageOwnOriginOnly() {
        var a = start(PAGE);
        var got = new ArrayList<String>();
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> got.add(origin + " " + allow);
        WebChromeClient chrome = sw(a).getWebChromeClient();
        // Geolocation is allowed only for the origin of the loaded page, h.test. Any other origin
        // is answered with false.
        chrome.onGeolocationPermissionsShowPrompt("https://h.test/", answer);
        chrome.onGeolocationPermissionsShowPrompt("https://other.test/", answer);
        assertEquals(List.of("https://h.test/ true", "https://other.test/ false"), got);
    }

    @Test
    public void fileChooserAlbumCancelAndCamera() {
        var a = start(PAGE);
        var sa = shadowOf(a);
        var got = new ArrayList<Uri[]>();
        var picked = Uri.parse("content://media/7");
        // Album, item 1, wraps an ACTION_GET_CONTENT intent in a chooser extra. The picked URI
        // comes back as a one-element array.
        chooser(a, got).clickOnItem(1);
        var pick = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        sa.receiveResult(pick.intent, RESULT_OK, new Intent().setData(picked));
        chooser(a, got).clickOnItem(1);
        // A cancelled second pick delivers null, so the page's chooser callback is still answered.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{picked}, got.get(0));
        assertNull(got.get(1));
        // Camera, item 0, first requests CAMERA. Only after the grant result does it start
        // ACTION_IMAGE_CAPTURE with an output URI from the app's file provider.
        chooser(a, got).clickOnItem(0);
        assertEquals(CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(sa.getLastRequestedPermission().requestCode, new String[]{CAMERA}, new int[]{0});
        var shot = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.cyvanex.park.fileProvider", output.getScheme() + "://" + output.getAuthority());
        // A capture that returns no data intent still answers with the output file's URI, matched
        // here by its last path segment.
        sa.receiveResult(shot.intent, RESULT_OK, null);
        assertEquals(output.getLastPathSegment(), got.get(2)[0].getLastPathSegment());
    }

    @Test
    public void weChatPayFinishBroadcastReachesPage() {
        var a = start(PAGE);
        // The callback parameter of an opened link is the function that the pay-finish broadcast
        // later calls.
        open(a, "https://h.test/o?callback=done");
        app.sendBroadcast(new Intent("cn.com.pelrara.mobilepark.BROADCAST_WX_PAY_FINISH").putExtra("result", 0));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // check. Result 0 produces success true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:done({success:true,message:'支付完成'})", sw(a).getLastLoadedUrl());
    }
}
