/*
 * Shows one of two HTML documents bundled in the app assets in a JavaScript-enabled WebView,
 * chosen by the "id" extra. An id of 1 loads the service agreement and an id of 2 the privacy
 * policy. Any other value loads nothing and leaves the layout's title text as it is.
 */
package com.cyvanex.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvanex.park.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ImageView back;
    private TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags and the no-title feature must be set before setContentView, because
        // requestWindowFeature throws once content exists.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 已有实例被带到前台时，关闭本次启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning right after finish() skips the WebView setup for this discarded launch.
            finish();
            return;
        }
        // The launching intent must carry extras; a missing "id" gives 0, which matches neither
        // branch below.
        int id = this.getIntent().getExtras().getInt("id", 0);
        this.setContentView(R.layout.webcontain);
        this.webView = this.findViewById(R.id.web_contain_id);
        this.back = this.findViewById(R.id.back_home_id);
        this.titleText = this.findViewById(R.id.title_id);
        // Wide viewport together with overview mode zooms pages out to fit the screen width. The
        // other settings turn on JavaScript, pop-up windows, file access, DOM storage and
        // geolocation for the loaded pages.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        // The id chooses both the header text and the asset file to load.
        if(id == 1) {
            this.titleText.setText("服务协议");
            this.webView.loadUrl("file:///android_asset/fwxy.html");
        }else if(id == 2){
            this.titleText.setText("隐私权政策");
            this.webView.loadUrl("file:///android_asset/ysxy.html");
        }
        // The back button only closes this activity.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }

        });
    }
}
