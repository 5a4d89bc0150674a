/*
 * Shows a single article fetched by id. onCreate reads the "id" extra and, when it is positive,
 * loadListData sends a GET request through HttpTask. The ResultListener parses the JSON reply,
 * shortens the creation time to a month-day label, and fills the title, date, description and body
 * TextViews by rendering the HTML fields with Html.fromHtml. Images in that HTML are downloaded
 * from their URLs inside ImageGetter callbacks, and the body images are scaled to the screen
 * width.
 */
package com.cyvanex.park;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvanex.park.base.BaseActivity;
import com.cyvanex.park.util.HttpTask;
import com.cyvanex.park.util.ResultListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyWebViewActivtiy extends BaseActivity {
    private WebView webView;
    private TextView txtTitle;
    private TextView txtDiscribe;
    private TextView txtDate;
    private TextView txtView;
    private TextView vtitle;
    private ImageView back;

    /**
     * Full display width in pixels, taken from system resources; the body images are scaled to
     * this width.
     */
    int screenWidth = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.webview);
        // The permissive thread policy turns off StrictMode's network-on-main-thread check, so the
        // URL reads in the ImageGetter callbacks do not throw on the thread that builds the text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The launching intent must carry extras. A missing "id" key gives 0, and only ids above 0
        // start a request.
        int id = this.getIntent().getExtras().getInt("id", 0);
        this.txtView = this.findViewById(R.id.tst_cnt_id);
        this.txtTitle = this.findViewById(R.id.tst_title_id);
        this.txtDiscribe = this.findViewById(R.id.tst_discribe_id);
        this.txtDate = this.findViewById(R.id.tst_date_id);
        this.vtitle = this.findViewById(R.id.tst_title_vid);
        this.back = this.findViewById(R.id.back_home_id);
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyWebViewActivtiy.this.finish();
            }

        });

        if (id > 0) {
            loadListData(id);
        }
    }

    private void loadListData(int id) {

        String url = "http://www.cms-server.example/index.php/web/Api/show";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        System.out.println(id);
        // The article id is sent as the single request parameter.
        list.add(new BasicNameValuePair("id", Integer.toString(id)));

        // HttpTask gets the URL, the method name "get" and the parameters, and it passes the
        // response body to doPost.
        HttpTask task = new HttpTask(url, "get", list, new ResultListener() {
            @Override
            public void doPost(String result) {
                try {
                    System.out.println(result);
                    JSONObject ret = new JSONObject(result);
                    // Only code 1 fills the views; any other code leaves them unchanged without a
                    // message. A parse error or a missing key reaches the catch and shows the
                    // failure toast.
                    int code = ret.getInt("code");
                    if (code == 1) {
                        JSONObject data = ret.getJSONObject("data");
                        System.out.println(data.getString("content"));
                        // Relative storage paths in the HTML are rewritten to absolute URLs on the
                        // same server, so the ImageGetter can open them with URL.
                        String content = data.getString("content").replace("../../storage/", "http://www.cms-server.example/storage/");
                        String srctime = data.getString("create_time");
                        // This drops the last nine characters of the time. For a value shaped
                        // yyyy-MM-dd HH:mm:ss (19 chars), z is 10, the kept part is yyyy-MM-dd,
                        // and it becomes MM月dd日. With nine or fewer characters the date stays
                        // empty, and a kept part with fewer than two dashes throws an exception,
                        // which the outer catch turns into the failure toast.
                        int z = srctime.length() - 9;
                        String ftime = "";
                        String psnew = content.replace("width", "widxth");
                        System.out.println(psnew);
                        if (z > 0) {
                            ftime = srctime.substring(0, z);
                            String[] sourceStrArray = ftime.split("-");
                            String cmonth = sourceStrArray[1];
                            cmonth += "月";
                            cmonth += sourceStrArray[2];
                            cmonth += "日";
                            ftime = cmonth;
                        }
                        System.out.println(content);
                        txtDate.setText(ftime);
                        vtitle.setText(data.getString("title"));
                        txtTitle.setText(data.getString("title"));
                        txtDiscribe.setText(Html.fromHtml(data.getString("describe"), new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                try (InputStream is = (InputStream) new URL(source).getContent()) {
                                    // createFromStream returns null for data it cannot decode. The
                                    // resulting NullPointerException is caught, and the getter
                                    // returns null for that image.
                                    Drawable d = Drawable.createFromStream(is, "src");
                                    d.setBounds(0, 0, d.getIntrinsicWidth(),
                                            d.getIntrinsicHeight());
                                    return d;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        }, null));


                        txtView.setText(Html.fromHtml(content, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                try (InputStream is = (InputStream) new URL(source).getContent()) {
                                    Drawable d = Drawable.createFromStream(is, "src");
                                    int image_w = d.getIntrinsicWidth();
                                    int image_h  = d.getIntrinsicHeight();

                                    // 按屏幕宽度等比缩放图片
                                    int width = screenWidth;
                                    // Height keeps the aspect ratio through integer math: a
                                    // 600x400 image on a 1080-pixel-wide screen gets 1080*400/600
                                    // = 720. A zero intrinsic width throws ArithmeticException,
                                    // which is caught and gives null.
                                    int height = ((width * image_h) / image_w);
                                    d.setBounds(0, 0, width, height);
                                    return d;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        }, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MyWebViewActivtiy.this, "加载失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The views are filled only when doPost later receives the response.
        task.execute();
    }
}
