/*
 * Collects a phone number and a code or password, sends them to the server's login endpoint and,
 * on a success reply, copies the returned user fields into VO and the "parkingcache" preferences
 * before finishing. The second button asks the server to send an SMS code using a signed parameter
 * set. It then starts a 60-second countdown that holds flg at 1, so repeated taps are ignored
 * until the countdown ends. The timer is cancelled in onDestroy. The back key goes through a
 * two-press exit guard driven by isExit and a delayed Handler message.
 */
package com.cyvanex.park;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvanex.park.util.BaseUtil;
import com.cyvanex.park.util.HttpTask;
import com.cyvanex.park.util.ResultListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  用户登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Input fields read fresh on every click; neither is cleared after a request.
     */
    private EditText phone,pwd;
    private LinearLayout yzm,btn;
    private TextView yzmTxt;
    /**
     * 0 while an SMS request may be sent, 1 while the countdown runs; written only by the timer
     * callbacks and checked before each request.
     */
    private int flg = 0;
    /**
     * Kept so onDestroy can cancel it, which stops its callbacks from writing to yzmTxt after the
     * screen is gone.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView or Android throws, so it stays ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //从后台被带到前台启动时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning right after finish skips setContentView and initView, so this discarded
            // instance never wires its views or listeners.
            finish();
            return;
        }
        setContentView(R.layout.login);
        initView();
    }

    protected void initView() {
        phone = findViewById(R.id.phone_id);
        pwd = findViewById(R.id.pwd_id);
        yzm = findViewById(R.id.yzm_id);
        btn = findViewById(R.id.btn_id);
        yzmTxt = findViewById(R.id.yzm_text_id);

        yzm.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both inputs are read before the switch, so either button sees the current text.
        final String ph = phone.getText().toString();
        String pd = pwd.getText().toString();
        switch (v.getId()) {
            case R.id.btn_id:
                // Only exact emptiness is rejected; whitespace-only input still goes into the
                // request.
                if ("".equals(ph) || "".equals(pd)) {
                    Toast.makeText(this, "手机号和验证码都不能为空哦!", Toast.LENGTH_LONG).show();
                } else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The server receives BaseUtil.MD5 of the typed value, uppercased, not the
                    // text as typed.
                    String pwphone = BaseUtil.MD5(pd);
                    params.add(new BasicNameValuePair("username", ph));
                    params.add(new BasicNameValuePair("pwd", pwphone.toUpperCase()));
                    params.add(new BasicNameValuePair("loginType", "1"));
                    HttpTask t = new HttpTask("https://www.app-server.example/MobileServer//public/login", "get", params, new ResultListener() {
                        @Override
                        public void doPost(String result) {
                            try
                            {
                                // A body that is not JSON, or that lacks success, data, appUser or
                                // any of the five user keys, throws into the catch below. Because
                                // all five reads finish before the first VO write, a failure
                                // leaves VO and the cache untouched and shows the generic toast.
                                JSONObject json = new JSONObject(result);
                                if(json.getBoolean("success"))
                                {
                                    JSONObject data = json.getJSONObject("data");
                                    JSONObject user = data.getJSONObject("appUser");
                                    //保存缓存
                                    String phone = user.getString("telNo");
                                    String usName = user.getString("nickName");
                                    String userId = user.getString("userID");
                                    String ustoken = user.getString("appToken");
                                    String headImagePath = user.getString("headImagePath");
                                    VO.phone = phone;
                                    VO.usName = usName;
                                    VO.userId = userId;
                                    VO.token = ustoken;
                                    String headimg = "";
                                    // An empty path falls back to a bundled drawable reference.
                                    // Otherwise the first character is dropped and the rest
                                    // appended to the server base, e.g. "/img/a.png" becomes base
                                    // + "img/a.png".
                                    if("".equals(headImagePath)){
                                        headimg = "drawable://" +R.drawable.head1;
                                    }else{
                                        headimg = "https://www.app-server.example/MobileServer/" + headImagePath.substring(1);
                                    }
                                    VO.headimg = headimg;

                                    // These keys are the ones MainTabActivity.checkUser reads back
                                    // on each resume; ustoken is written here but not read there.
                                    SharedPreferences shared = getSharedPreferences(
                                            "parkingcache", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = shared.edit();
                                    // 缓存到本地
                                    editor.putString("usName", usName);
                                    editor.putString("phone", phone);
                                    editor.putString("userId", userId);
                                    editor.putString("ustoken", ustoken);
                                    editor.putString("headimg", headimg);
                                    // commit writes synchronously, so the values are stored before
                                    // finish and a screen that rereads the preferences on resume
                                    // sees them.
                                    editor.commit();
                                    finish();
                                }else{
                                    String msg = json.getString("message");
                                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, "登录失败!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    t.execute();
                }
                break;
            case R.id.yzm_id:
                // Taps during the countdown do nothing, because flg stays 1 from the first tick
                // until onFinish.
                if(flg==0){
                    if ("".equals(ph)) {
                        Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_LONG).show();
                    } else {
                        //获取计算所需要的参数
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // The current millisecond time, e.g. 1700000000000, becomes randomString
                        // and is used both in the params and in the signed text.
                        Date date = new Date();
                        long tim = date.getTime();
                        String st = tim + "";
                        // Any change to a parameter name, value or order below must be mirrored
                        // here, since sign is computed from this string and not from the list.
                        String signs = "codeSendType=0&functionType=1&loginAppType=103&randomString=" + st + "&telNO=" + ph + "&key=SIGN_KEY_PLACEHOLDER";
                        String md5 = BaseUtil.MD5(signs);
                        params.add(new BasicNameValuePair("codeSendType", "0"));
                        params.add(new BasicNameValuePair("functionType", "1"));
                        params.add(new BasicNameValuePair("loginAppType", "103"));
                        params.add(new BasicNameValuePair("randomString", st));// 时间戳
                        params.add(new BasicNameValuePair("telNO", ph));// 手机号

                        params.add(new BasicNameValuePair("sign", md5.toUpperCase()));// MD5加密后转为大写
                        HttpTask t = new HttpTask("https://www.app-server.example/MobileServer//public/v3api/smscode", "post", params, new ResultListener() {
                            @Override
                            public void doPost(String result) {
                                System.out.println(result);
                                String message = "";
                                // Only a parse or missing-key failure falls back to the fixed
                                // failure text; a reply with success false shows the server's own
                                // message.
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.getBoolean("success")) {
                                        message = "发送成功!";
                                    } else {
                                        message = json.getString("message");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    message = "发送失败!";
                                }
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                        // The countdown starts as soon as the request is issued, before any reply
                        // arrives.
                        t.execute();

                        // Runs 60 000 ms in 1 000 ms steps; onTick shows whole seconds left, e.g.
                        // 42 500 ms shows "42S后重发".
                        timer = new CountDownTimer(60*1000, 1000) {//CountDownTimer是一个倒计时的类
                            public void onTick(long millisUntilFinished) {
                                String mss = millisUntilFinished/1000+"S后重发";
                                yzmTxt.setText(mss);
                                flg = 1;
                            }
                            public void onFinish() {
                                yzmTxt.setText("获取验证码");
                                flg = 0;
                            }
                        }.start();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Back-press guard: true for 2 s after the first press, then cleared by the Handler when the
     * delayed message arrives.
     */
    private boolean isExit = false;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so the default back behaviour never closes this
        // screen; only onExit decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onExit() {
        // The first press arms the flag and shows a hint. A second press within 2 s opens the home
        // screen and then ends the process with System.exit.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            System.exit(0);
        }
    }


}
