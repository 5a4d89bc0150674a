/*
 * Hosts a parking web page in a WebView and bridges it to native payment, QR scanning, photo
 * upload and external map or payment apps. initData builds the page URL from stored settings and a
 * JSON options blob, then initView either loads it or, for an in-app command URL, forwards the
 * command and closes. Links the page opens are routed by shouldOverrideUrlLoading, which also
 * records the page's callback name in fcName. Every later native result (payment, scan) is
 * reported by loading a javascript: URL that calls that function. Photo upload holds the page's
 * file callback in a field until a dialog, permission result or activity result answers it.
 */
package cn.com.pelrara.mobileparklibs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.com.pelrara.mobileparklibs.bo.OrderBO;
import cn.com.pelrara.mobileparklibs.config.SysConfig;
import cn.com.pelrara.mobileparklibs.config.UserConfig;
import cn.com.pelrara.mobileparklibs.h5.JsArgsOptions;
import cn.com.pelrara.mobileparklibs.init.SDKInit;
import cn.com.pelrara.mobileparklibs.init.ThirdInit;
import cn.com.pelrara.mobileparklibs.netaccess.DataAccessFacade;
import cn.com.pelrara.mobileparklibs.order.PayResult;
import cn.com.pelrara.mobileparklibs.wxapi.WXPayTool;
import cn.com.pelrara.util.FileOperation;
import cn.com.pelrara.util.Rsa;
import cn.com.pelrara.util.SystemUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebActivity extends Activity {

    private WebView webview;
    /**
     * Serialized to JSON and appended to the page URL as the options query parameter; its
     * schemeHeader is also what marks in-app command URLs.
     */
    JsArgsOptions options;
    /**
     * Built once in initData and extended in initView; onGeolocationPermissionsShowPrompt later
     * compares origins against its final value.
     */
    String pageURL = "";
    /**
     * Name of the page's JavaScript function to call back; overwritten by every link routed
     * through shouldOverrideUrlLoading, so results go to the most recent link's callback
     * parameter.
     */
    private String fcName = "";
    String strInfo = "";  //扫描到的二维码内容
    /**
     * parkID and plate come from the launching intent and default to empty; initView appends them
     * to the URL only when non-empty.
     */
    private String parkID = "";
    private String plate = "";

    /**
     * Request code for the scanner activity; onActivityResult reads the scanned text from its
     * "2dcode" extra.
     */
    private static final int RC_SCAN = 10000; //扫描二维码变量设定
    private static final int RC_INDOOR = 1;

    private static final String TAG = WebActivity.class.getSimpleName();
    private static final String APP_CACAHE_DIRNAME = "/webCache";
    static final int FILE_SELECTED = 4;
    private Animation rotateAnimation;
    private RelativeLayout rlLoading;
    private ImageView ivLoading;
    /**
     * Listens for the WeChat pay-finished broadcast; registered at the end of initView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver register;
    private static final String CALL_BACK = "callback";

    private static final int REQUEST_CODE_ALBUM = 0x000001;
    private static final int REQUEST_CODE_CAMERA = 0x000002;
    /**
     * Code for the camera permission asked during photo upload, kept apart from REQUEST_CAMERA,
     * which is asked before scanning, so onRequestPermissionsResult can continue the right flow.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 0x000003;
    private static final int REQUEST_CAMERA = 1003;

    //openFileChooser 回调
    private ValueCallback<Uri> uploadMessage;
    //onShowFileChooser 回调
    private ValueCallback<Uri[]> uploadMessageAboveL;

    //通过拍照保存的图片路径
    private String mCurrentPhotoPath;
    //最后一次调用拍照保存图片后的路径
    private String mLastPhotoPath;

    /*支付宝支付返回码*/
    private static final int RQF_PAY = 1; //支付宝支付请求码
    /**
     * Created in onCreate; pay registers the order's app ID on it just before sending a request.
     */
    private IWXAPI wxApi = null;


    private String appid = "";
    private String userid = "";
    private String sign = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示程序的标题栏

        setContentView(R.layout.web);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        initData();
        initView();
    }

    /**
     * Reads optional extras, resets cached web content when the stored page version changes, and
     * appends the options JSON as a query parameter while keeping any fragment.
     */
    private void initData() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("parkID")) {
                parkID = b.getString("parkID", "");
            }
            if (b.containsKey("plate")) {
                plate = b.getString("plate", "");
            }
            if (b.containsKey("appid")) {
                appid = b.getString("appid", "");
            }
            if (b.containsKey("userid")) {
                userid = b.getString("userid", "");
            }
            if (b.containsKey("sign")) {
                sign = b.getString("sign", "");
            }
        }
        // Compared case-insensitively with the stored version; when they differ the cache is
        // cleared before the WebView exists and the new version is saved, so clearing happens once
        // per version change.
        String newPageVersion = UserConfig.getPageVersionNew(this);
        if (!UserConfig.getPageVersion(this).equalsIgnoreCase(newPageVersion)){
            Log.e(TAG,"PageVersion: "+UserConfig.getPageVersion(this)+" newPageVersion:"+newPageVersion + " clearWebViewCache");
            clearWebViewCache();
            UserConfig.setPageVersion(this,newPageVersion);
        }
        options = new JsArgsOptions();
        pageURL = UserConfig.getPageURL(this);
        // Dots and underscores are stripped below; with a hypothetical sdkVersion "1.2" and app ID
        // "abc", "tongtongSDK_1.2_abc" becomes "tongtongSDK12abc", the scheme later matched
        // against URLs.
        options.schemeHeader = "tongtongSDK_" + options.sdkVersion + "_" + UserConfig.getAppID(this);
        options.token = UserConfig.getToken(this);
        String header = options.schemeHeader;
        header = header.replace(".", "").replace("_", "");
        options.schemeHeader = header;
        // Stored so shouldOverrideUrlLoading and initView can recognise command URLs by this
        // scheme.
        UserConfig.setSchemeHeader(this, header);
        String optionString = DataAccessFacade.class2json(options);

        // The parameter must go before the fragment: "p?x=1#/home" becomes
        // "p?x=1&options=...#/home". Splitting "p#" yields one item because split drops the
        // trailing empty string, so that branch adds the bare "#" back.
        if (pageURL.contains("#")) {
            // Only items[0] and items[1] are used, so text after a second "#" is not carried over.
            String[] items = pageURL.split("#");
            String hasParam = "";
            if (items.length > 1) {
                if (pageURL.contains("?")) {
                    hasParam = "&";
                    // URLEncoder.encode with "UTF-8" only throws if the charset is unsupported;
                    // the catch then appends the raw JSON.
                    try {
                        pageURL = items[0] + hasParam + "options=" + URLEncoder.encode(optionString, "UTF-8") + "#" + items[1];
                    } catch (UnsupportedEncodingException e) {
                        pageURL = items[0] + hasParam + "options=" + optionString + "#" + items[1];
                    }
                } else {
                    hasParam = "?";
                    try {
                        pageURL = items[0] + hasParam + "options=" + URLEncoder.encode(optionString, "UTF-8") + "#" + items[1];
                    } catch (UnsupportedEncodingException e) {
                        pageURL = items[0] + hasParam + "options=" + optionString + "#" + items[1];
                    }
                }
            } else {
                if (pageURL.contains("?")) {
                    hasParam = "&";
                    try {
                        pageURL = items[0] + hasParam + "options=" + URLEncoder.encode(optionString, "UTF-8") + "#";
                    } catch (UnsupportedEncodingException e) {
                        pageURL = items[0] + hasParam + "options=" + optionString + "#";
                    }
                } else {
                    hasParam = "?";
                    try {
                        pageURL = items[0] + hasParam + "options=" + URLEncoder.encode(optionString, "UTF-8") + "#";
                    } catch (UnsupportedEncodingException e) {
                        pageURL = items[0] + hasParam + "options=" + optionString + "#";
                    }
                }
            }
        } else {
            // No fragment: the parameter is joined with "&" when a query already exists, otherwise
            // it starts one with "?".
            if (pageURL.contains("?")) {
                try {
                    pageURL = pageURL + "&options=" + URLEncoder.encode(optionString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    pageURL = pageURL + "&options=" + optionString;
                }
            } else {
                try {
                    pageURL = pageURL + "?options=" + URLEncoder.encode(optionString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    pageURL = pageURL + "?options=" + optionString;
                }
            }
        }
        Log.d(TAG, "pageURL:" + pageURL);
    }

    private void hardwareAccelerate() {
        // 开启硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Configures the WebView, then either dispatches an in-app command URL and finishes, or adds
     * screen-specific parameters and loads the page; it also installs the navigation, chrome, key
     * and broadcast handlers.
     */
    private void initView() {
        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        rlLoading = findViewById(R.id.rl_loading);
        ivLoading = findViewById(R.id.iv_loading);
        webview = findViewById(R.id.wv);

        // 设置 WebView 属性，能够执行JS脚本
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setBlockNetworkImage(false);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // Must run after the WebView is found, since it sets the cache mode, storage paths and
        // geolocation on its settings.
        initCacheSettings();
        // A URL such as "<schemeHeader>://app?action=x&param=y" is never loaded: its action and
        // param go to SDKInit.call and the activity closes even when no call handler is set.
        if (UserConfig.getSchemeHeader(this).equalsIgnoreCase(Uri.parse(pageURL).getScheme()) && Uri.parse(pageURL).getHost().equalsIgnoreCase("app")) {
            String action = Uri.parse(pageURL).getQueryParameter("action");
            String param = Uri.parse(pageURL).getQueryParameter("param");
            if (SDKInit.call != null) {
                SDKInit.call.callJSFunction(action, param);
                Log.d(TAG, "action:" + action + " param" + param);
                System.out.print(TAG + " action:" + action + " param" + param);
                Toast.makeText(this,"WEB action:" + action + " param" + param, Toast.LENGTH_SHORT).show();
            }
            finish();
        } else {
            // The parkID, nav and plate branches are chosen by plain substring checks on the whole
            // URL, tried in that order, so a URL containing both "car" and "fee" gets only parkID.
            if ((pageURL.contains("space_rent_list") || pageURL.contains("car")) && parkID != null && !parkID.equals("")) {
                pageURL = pageURL + "&parkID=" + parkID;
            } else if (pageURL.contains("nav")) {

                pageURL = pageURL + "&parkID=" + parkID;
                pageURL = pageURL + "&showType=" + 6;
                pageURL = pageURL + "&currentPoint={'x':790924.0,'y':722350.0,'floor':'B1'}";
                pageURL = pageURL + "&carPoint={'floor':'B1','parkingspace':'488'}";

                // True only when the app user ID is non-null and non-empty; otherwise the page
                // access is recorded under user "0".
                if (UserConfig.getAppUserID(this) != null && !(UserConfig.getAppUserID(this) != null && UserConfig.getAppUserID(this).equals(""))) {
                    //页面访问统计
                    ThirdInit.setPageAccessTotal(this, 1, "ParkMapActivity", UserConfig.getAppUserID(this));
                } else {
                    //页面访问统计
                    ThirdInit.setPageAccessTotal(this, 1, "ParkMapActivity", "0");
                }

            } else if ((pageURL.contains("sign") || pageURL.contains("fee")) && plate != null && !plate.equals("")) {
                pageURL = pageURL + "&plate=" + plate;
            }
            Log.e("1111", "pageURL" + pageURL);
            webview.loadUrl(pageURL);
        }

        webview.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of continuing past
                // it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String scheme = Uri.parse(url).getScheme();
                String host = Uri.parse(url).getHost();
                String path = Uri.parse(url).getPath();
                // Read before any branch, so even an external payment link replaces the stored
                // callback name, with null when the URL has no callback parameter.
                fcName = Uri.parse(url).getQueryParameter(CALL_BACK);

                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        // Hands the payment URL to whatever app handles it; if none does,
                        // startActivity throws and the dialog offers the download page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(WebActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                } else if (url.startsWith("amapuri://") || url.startsWith("baidumap://")) {
                    if (url.startsWith("amapuri://")) {
                        boolean isInstall = SystemUtils.getInstance().appIsInstalled(WebActivity.this, "com.autonavi.minimap");
                        // A missing map app consumes the link with a toast instead of letting the
                        // page navigate to an unopenable scheme.
                        if (!isInstall) {
                            Toast.makeText(WebActivity.this, "抱歉，您的手机暂未安装高德地图", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else {
                        boolean isInstall = SystemUtils.getInstance().appIsInstalled(WebActivity.this, "com.baidu.BaiduMap");
                        if (!isInstall) {
                            Toast.makeText(WebActivity.this, "抱歉，您的手机暂未安装百度地图", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    // Appends "&mode=driving" unconditionally, so the map URL is expected to
                    // already carry a query.
                    final StringBuilder hideMapUrl = new StringBuilder(url).append("&mode=driving");
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(hideMapUrl.toString()));
                    startActivity(intent);
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    if (isWeixinAvilible(WebActivity.this)) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", SysConfig.getServerURL().substring(0, SysConfig.getServerURL().lastIndexOf("/")));
                        webview.loadUrl(url, extraHeaders);
                    } else {
                        Toast.makeText(WebActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // The pay intent is started only when the WeChat package is installed, so
                    // startActivity has a handler.
                    if (isWeixinAvilible(WebActivity.this)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        Toast.makeText(WebActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    }
                } else if (UserConfig.getSchemeHeader(WebActivity.this).equalsIgnoreCase(scheme)) {
                    // Command hosts are matched case-insensitively: pay, scanCode and exitSDK; any
                    // other host is consumed and ignored.
                    if (host.equalsIgnoreCase("pay")) {
                        String payType = Uri.parse(url).getQueryParameter("payType");
                        // The WeChat install check below runs for every payType, so with WeChat
                        // absent even an Alipay order is answered with the failure callback.
                        int paytype = Integer.valueOf(payType);
                        if (!isWeixinAvilible(WebActivity.this)) {
                            String javascriptCall = "javascript:" + fcName + "({success:false,message:'请先安装微信或者更换支付方式'})";
                            webview.loadUrl(javascriptCall);
                        } else {
                            String orderString = Uri.parse(url).getQueryParameter("order");
                            // pay shows a toast and stops when this parse gives null.
                            OrderBO bo = DataAccessFacade.json2class(orderString, OrderBO.class);
                            pay(paytype, bo);
                        }
                    } else if (host.equalsIgnoreCase("scanCode")) {
                        // Below Android 6.0 permissions are granted at install time, so the
                        // scanner starts directly; above it a missing camera permission defers the
                        // start to onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 权限未开启，请求权限
                            if (ContextCompat.checkSelfPermission(WebActivity.this, android.Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebActivity.this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                            }
                            // 权限开启，跳转
                            else {
                                startCamera();
                            }
                        }
                        // 6.0以下直接跳转
                        else {
                            startCamera();
                        }
                    } else if (host.equalsIgnoreCase("exitSDK")) {
                        finish();
                    }

                } else {
                    // Adds the park ID to rental-list links the page opens, as initView does for
                    // the first page.
                    if(url.contains("space_rent_list") && parkID != null && !parkID.equals("")){
                        url = url + "&parkID=" + parkID;
                    }
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading overlay is shown on every page start and hidden in onPageFinished,
                // with the spinner animation tied to the same pair.
                super.onPageStarted(view, url, favicon);
                if (rlLoading != null) {
                    rlLoading.setVisibility(View.VISIBLE);
                    if (rotateAnimation != null && ivLoading != null) {
                        ivLoading.startAnimation(rotateAnimation);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (rlLoading != null) {
                    rlLoading.setVisibility(View.GONE);
                    if (ivLoading != null) {
                        ivLoading.clearAnimation();
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d(TAG, "[url][shouldInterceptRequest]" + url);
                // Returning null lets the WebView fetch every resource itself; this hook only logs
                // the URL.
                return null;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin, GeolocationPermissions.Callback callback) {
                // only the page this screen was opened on gets the location, not the sites it links to
                Uri page = Uri.parse(pageURL), from = Uri.parse(origin);
                // Origins are compared as scheme plus authority, ignoring case, so a different
                // port or subdomain is denied; retain is false, so the answer is not remembered.
                boolean own = (page.getScheme() + "://" + page.getAuthority()).equalsIgnoreCase(from.getScheme() + "://" + from.getAuthority());
                callback.invoke(origin, own, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // These three openFileChooser overloads carry no @Override because the public
            // WebChromeClient API does not declare them; they serve WebViews that predate
            // onShowFileChooser. Each stores the callback and opens the same source dialog.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                uploadMessage = uploadFile;
                uploadPicture();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                uploadPicture();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                uploadPicture();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true takes ownership of the callback: it must later receive a value,
                // even null, through onActivityResult, returnNullValue or the permission handler.
                uploadMessageAboveL = filePathCallback;
                uploadPicture();
                return true;
            }
        });

        webview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on the WebView steps through page history first; only at the first page
                // does the key fall through, so onKeyDown can close the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("cn.com.pelrara.mobilepark.BROADCAST_WX_PAY_FINISH");
        register = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("cn.com.pelrara.mobilepark.BROADCAST_WX_PAY_FINISH")) {
                    // A missing "result" extra defaults to -1 and is reported as failure; only 0
                    // counts as success.
                    int errCode = intent.getIntExtra("result", -1);
                    if (errCode == 0) {
                        // The result goes to the callback name in force when the broadcast
                        // arrives, not necessarily the one that started the payment.
                        String javascriptCall = "javascript:" + fcName + "({success:true,message:'支付完成'})";
                        webview.loadUrl(javascriptCall);
                    } else {
                        String javascriptCall = "javascript:" + fcName + "({success:false,message:'支付失败'})";
                        webview.loadUrl(javascriptCall);
                    }
                }
            }
        };
        registerReceiver(register, finishFilter);

    }

    /**
     * Starts the scanner through an implicit intent whose action is this package's name; the
     * result comes back under RC_SCAN.
     */
    private void startCamera(){
        Intent intent = new Intent();
        intent.setAction("cn.com.pelrara.mobileparklibs");
        startActivityForResult(intent, RC_SCAN);
    }

    @SuppressLint("NewApi")
    private void initCacheSettings() {
        // Online the page is always fetched fresh; offline cached copies are used even when stale,
        // falling back to the network.
        if (isNetStateOK()) {
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webview.getSettings().setDatabaseEnabled(true);
        String path = getDir("databases", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setDatabasePath(path);

        // Same directory clearWebViewCache deletes, so a page-version change empties this cache.
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        Log.d(TAG, "[webview cacheDirPath]" + cacheDirPath);

        webview.getSettings().setAppCacheEnabled(true);
        // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MB ceiling for the app cache.
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webview.getSettings().setAppCachePath(cacheDirPath);

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setGeolocationEnabled(true);
    }

    private void setScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ZoomDensity zoomDensity = ZoomDensity.FAR;
        int densityDpi = dm.densityDpi;

        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;//ldpi
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;//mdpi
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;//hdpi
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zoomDensity = ZoomDensity.FAR;//xhdpi
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                zoomDensity = ZoomDensity.FAR;//xxhdpi
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                zoomDensity = ZoomDensity.FAR;//xxxhdpi
                break;
        }
        webview.getSettings().setDefaultZoom(zoomDensity);
    }

    /**
     * No active network gives false, which initCacheSettings treats as offline.
     */
    private boolean isNetStateOK() {
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            netstate = info.isAvailable();
        }
        return netstate;
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered in initView; unregistering here releases this activity from
        // the broadcast system.
        if (register != null) {
            unregisterReceiver(register);
        }
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
        if (webview != null) {
            // The WebView is detached from its parent and stopped before destroy() so no layout or
            // load is running on a destroyed view.
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.clearView();
            webview.removeAllViews();
            webview.destroy();

        }
        // super.onDestroy runs last, after the receiver and WebView have been released.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same history-first rule as the WebView key listener; this one also covers back presses
        // while the WebView lacks focus.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets the user pick camera (index 0) or album (index 1); the result reaches the page through
     * onActivityResult, and cancelling the dialog answers the pending callback with null.
     */
    public void uploadPicture() {
        String[] items = {"相机", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择图片上传方式")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The previous camera shot, saved in mLastPhotoPath by
                                // onActivityResult, is deleted before a new photo is taken, so at
                                // most one temporary photo stays on disk.
                                if (!TextUtils.isEmpty(mLastPhotoPath)) {
                                    File lastPhoto = new File(mLastPhotoPath);
                                    lastPhoto.delete();
                                }
                                if (ActivityCompat.checkSelfPermission(WebActivity.this, android.Manifest.permission.CAMERA)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    takePhoto();
                                } else {
                                    ActivityCompat.requestPermissions(WebActivity.this,
                                            new String[]{android.Manifest.permission.CAMERA},
                                            REQUEST_CODE_PERMISSION_CAMERA);
                                }
                                break;
                            case 1:
                                chooseAlbumPic();
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Picking an item dismisses the dialog without calling this, so only a back press
                // or outside tap reaches it.
                returnNullValue();
            }
        });
        builder.show();

    }

    /**
     * Answers whichever file callback is pending with null and clears it, so each callback is
     * answered once and the page can open the chooser again.
     */
    private void returnNullValue() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_SCAN) {
                Bundle b = data.getExtras();
                // The scanner is expected to return its text in the "2dcode" extra; a null string
                // becomes the literal null inside the quotes.
                strInfo = b.getString("2dcode");
                // 转义扫描内容，避免其作为脚本执行
                String escapedInfo = strInfo == null ? null : strInfo.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // With content a'b the escaping yields a\'b, so the call is fn('a\'b') and the
                // quote stays inside the string argument.
                String javascriptCall = "javascript:" + fcName + "('" + escapedInfo + "')";
                webview.loadUrl(javascriptCall);

            } else if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {

                // A result with no pending callback is dropped, since there is nothing to hand the
                // image to.
                if (uploadMessage == null && uploadMessageAboveL == null) {
                    return;
                }
                if (resultCode != RESULT_OK) {
                    return;
                }
                Uri uri = null;
                switch (requestCode) {
                    case REQUEST_CODE_ALBUM://相册返回
                        if (data != null) {
                            uri = data.getData();
                        }
                        break;
                    case REQUEST_CODE_CAMERA:
                        // mCurrentPhotoPath was set by takePhoto before the camera started; the
                        // camera writes to that file, so the intent data is not read.
                        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                            File file = new File(mCurrentPhotoPath);
                            Uri contentUri = Uri.fromFile(file);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    contentUri));//通知图库更新，使保存的图片在相册中可见
                            uri = Uri.fromFile(file);
                            // Remembered so the next camera choice in uploadPicture deletes this
                            // file first.
                            mLastPhotoPath = mCurrentPhotoPath;
                        }
                        break;
                    default:
                        break;
                }

                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }

                if (null != uploadMessageAboveL) {
                    // The array form always has one element, which is null when the album returned
                    // no data.
                    uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                    uploadMessageAboveL = null;
                }
            }
        } else {
            // A cancelled upload releases the page's callback; any other cancelled request, such
            // as the scanner, steps the WebView back or closes the activity when there is no
            // history.
            if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {
                if (resultCode != RESULT_OK) {
                    returnNullValue();
                }
            } else {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }

        }
    }

    /**
     * 验证微信是否安装
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 清空WebView缓存
     */
    public void clearWebViewCache() {
        try {
            //清理Webview缓存数据库
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        String appCacheDir = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;

        String webviewCachePath = this.getFilesDir().getAbsolutePath() + "/webviewCache";

        //删除webview 缓存目录
        if (appCacheDir != null && appCacheDir.length() > 0
        ) {
            FileOperation.deleteFile(appCacheDir);
        }
        //删除webview 缓存目录
        if (webviewCachePath != null && webviewCachePath.length() > 0) {
            FileOperation.deleteFile(webviewCachePath);
        }
    }

    /**
     * 用于接收支付宝支付响应结果
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultInfo.equals("9000")) {
                        String javascriptCall = "javascript:" + fcName + "({success:true,message:'支付完成'})";
                        webview.loadUrl(javascriptCall);
                    } else {
                        String javascriptCall = "javascript:" + fcName + "({success:false,message:'支付失败'})";
                        webview.loadUrl(javascriptCall);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts an Alipay (payType 1) or WeChat (payType 2) payment after checking the order's
     * signature with the embedded public key; other payType values do nothing. Failures are
     * reported to the page's callback at once, successes later via mHandler or the pay-finished
     * broadcast.
     */
    public void pay(int payType, OrderBO bo) {
        if (bo == null) {
            Toast.makeText(this, "支付信息异常，请确认是否配置了支付账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (payType == 1) {
            // The Alipay order string itself is what is checked against paySign; only a valid
            // signature leads to a payment attempt.
            if (Rsa.doCheck(bo.getAlipayString(), bo.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {

                try {

                    // payV2 is run off the main thread, which it must not block while the user
                    // completes payment; its result is passed back through mHandler.
                    Thread orderInfoThread = new Thread() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WebActivity.this);
                            Map<String, String> result = alipay.payV2(bo.getAlipayString(), true);
                            Message msg = new Message();
                            msg.what = RQF_PAY;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    //在子线程调用支付接口
                    orderInfoThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    String javascriptCall = "javascript:" + fcName + "({success:false,message:'支付失败'})";
                    webview.loadUrl(javascriptCall);
                }
            } else {
                String javascriptCall = "javascript:" + fcName + "({success:false,message:'支付失败，验签错误'})";
                webview.loadUrl(javascriptCall);
            }
        } else if (payType == 2) {
            // A non-empty errCode other than "SUCCESS" means the order was refused before payment,
            // so no signature check or request is made.
            if (bo.getErrCode() != null && !"".equalsIgnoreCase(bo.getErrCode()) && !bo.getErrCode().equalsIgnoreCase("SUCCESS")) {
                String javascriptCall = "javascript:" + fcName + "({success:false,message:'支付失败，请您重试或者更换支付方式'})";
                webview.loadUrl(javascriptCall);
            } else {
                // For WeChat the prepay_id is what the signature covers.
                if (Rsa.doCheck(bo.getPrepay_id(), bo.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
                    try {
                        PayReq request = WXPayTool.getPayReq(bo.getWxPayData());
                        // 这里如果返回为空，可以根据实际情况提示用户
                        if (request != null) {
                            // The app ID must be registered on wxApi before sendReq; the outcome
                            // returns as the pay-finished broadcast handled in initView.
                            wxApi.registerApp(bo.getWxPayData().getAppID());
                            wxApi.sendReq(request);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String javascriptCall = "javascript:" + fcName + "({success:false,message:'支付失败，验签错误'})";
                        webview.loadUrl(javascriptCall);
                    }
                } else {
                    String javascriptCall = "javascript:" + fcName + "({success:false,message:'支付失败，验签错误'})";
                    webview.loadUrl(javascriptCall);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                // An upload that cannot take a photo answers the pending callback with null so the
                // page is not left waiting.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    returnNullValue();
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "授权", Toast.LENGTH_SHORT).show();
                    // Permission granted from the scanCode command: the scanner starts now instead
                    // of in shouldOverrideUrlLoading.
                    startCamera();
                } else {
                    new AlertDialog.Builder(WebActivity.this)
                            .setTitle("无法拍照")
                            .setMessage("您未授予拍照权限")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    returnNullValue();
                                }
                            })
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Opens this app's system settings page so the user can grant
                                    // the camera permission by hand.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
                break;
        }
    }

    /**
     * 调用相机
     */

    private void takePhoto() {

        // Asks a camera app to write a full-size image to a file this method chooses, named by the
        // current time in milliseconds plus "_temp.png" in the app's external Pictures directory.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        long time = System.currentTimeMillis();

        //用当前时间给取得的图片命名
        File imagePath = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), time + "_temp.png");
        // 兼容7.0
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFromCapture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(this, SDKInit.getApplicationId() + ".fileProvider", imagePath);
        } else {
            contentUri = Uri.fromFile(imagePath);
        }
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        // Set before starting the camera because onActivityResult locates the photo by this path.
        mCurrentPhotoPath = imagePath.getAbsolutePath();
        startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
    }

    /**
     * 选择相册照片
     */
    private void chooseAlbumPic() {
        Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
        intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
        intentFromGallery.setType("image/*"); // 设置文件类型
        startActivityForResult(Intent.createChooser(intentFromGallery, "Image Chooser"),
                REQUEST_CODE_ALBUM);
    }
}
