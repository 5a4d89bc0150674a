/*
 * Hosts three tab fragments in R.id.tab_content and keeps the bottom bar icons and text colours in
 * step with the selected tab. On create it loads the cached user from "parkingcache" into VO and
 * shows tab 1. It also registers a broadcast receiver and an EventBus subscriber, passes the
 * server address and VO.appKey to SysConfig, and requests location permission. Each resume reloads
 * the cache and opens LoginActivity while the phone is empty, which is how a session saved by the
 * login screen gets picked up. Tab number 12 is a payment path that initialises the SDK through
 * ThirdInit and, on success, opens its WebActivity.
 */
package com.cyvanex.park;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.pelrara.mobileparklibs.WebActivity;
import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;
import cn.com.pelrara.mobileparklibs.config.SysConfig;
import cn.com.pelrara.mobileparklibs.init.ThirdInit;

import com.cyvanex.park.base.BaseActivity;
import com.cyvanex.park.event.ServerEvent;
import com.cyvanex.park.frag.OneFragment;
import com.cyvanex.park.frag.ThreeFragment;
import com.cyvanex.park.frag.TwoFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主选项卡界面,包含三个Fragment界面
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fragment管理器
     */
    private FragmentManager mFragmentManager = null;
    /**
     * Fragment处理器
     */
    private FragmentTransaction mFragmentTransaction = null;

    /**
     * 第一个界面Fragment
     */
    private Fragment mFragment_1 = null;
    /**
     * 第二个界面Fragment
     */
    private Fragment mFragment_2 = null;

    /**
     * 第三个界面Fragment
     */
    private Fragment mFragment_3 = null;

    /**
     * 第一个Tab图标
     */
    private ImageView tab_menu_1_img = null;
    /**
     * 第二个Tab图标
     */
    private ImageView tab_menu_2_img = null;
    /**
     * 第三个Tab图标
     */
    private ImageView tab_menu_3_img = null;



    /**
     * 第一个Tab文字标题
     */
    private TextView tab_menu_1_text = null;
    /**
     * 第二个Tab文字标题
     */
    private TextView tab_menu_2_text = null;
    /**
     * 第三个Tab文字标题
     */
    private TextView tab_menu_3_text = null;


    /**
     * 第一个Tab窗口
     */
    private LinearLayout tab_menu_1 = null;
    /**
     * 第二个Tab窗口
     */
    private LinearLayout tab_menu_2 = null;
    /**
     * 第三个Tab窗口
     */
    private LinearLayout tab_menu_3 = null;

    /**
     * Tab shown at creation; set to 1 before setTabActivity runs and not updated by later clicks.
     */
    private int mTab;
    private ProgressDialog pd;
    /**
     * 权限申请自定义码
     */
    public static final int REQUEST_PERMISSION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_bar);
        // 从Activity中得到Fragment管理器
        mFragmentManager = getSupportFragmentManager();
        // checkUser only fills VO and touches no views, so it can safely run before initView.
        checkUser();
        // 初始化控件
        initView();
        // setTabActivity must come after initView, because clean dereferences every tab icon and
        // text view.
        mTab = 1;
        registerReceivers();
        // Paired with the unregister in onDestroy. EventBus throws on a second register of the
        // same object, and it also rejects a class with no @Subscribe method, which onServerEvent
        // supplies.
        EventBus.getDefault().register(this);
        // 设置选项卡界面
        setTabActivity(mTab);
        //初始化停车SDK服务器信息和appkey信息
        String appKey = VO.appKey;
        // SysConfig is set once here. The payment path later passes VO.appKey to ThirdInit again.
        SysConfig.setServerURL(this, "https://www.app-server.example/MobileServer/");
        SysConfig.setAppKey(this,appKey);
        //检查定位权限
        checkPermission();
    }


    /**
     * 检验是否登录
     */
    private void checkUser() {
        // Missing keys read as empty strings, so a fresh install leaves VO.phone empty and
        // onResume sends the user to login; the token saved at login is not read back here.
        SharedPreferences shared = getSharedPreferences(
                "parkingcache", MODE_PRIVATE);
        VO.usName = shared.getString("usName", "");
        VO.phone = shared.getString("phone", "");
        VO.userId = shared.getString("userId", "");
        VO.headimg = shared.getString("headimg", "");
        // Same drawable fallback that LoginActivity stores when the server gives no image path.
        if("".equals(VO.headimg)){
            VO.headimg = "drawable://" +R.drawable.head1;
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.mobilepark.BROADCAST_APPKEY_MODIFY");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("cn.com.pelrara.mobilepark.BROADCAST_APPKEY_MODIFY")) {
                    // appKey修改暂无处理
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    /**
     * Held so unregisterReceiver can detach it exactly once; it is reset to null afterwards, so a
     * repeated call does nothing.
     */
    private BroadcastReceiver receiver = null;

    /**
     * This no-argument overload wraps the Context version and passes it the stored receiver.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);

            receiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Balances registerReceivers and EventBus.register from onCreate; without both, the
        // registrations keep a reference to this Activity after it is destroyed.
        unregisterReceiver();
        // 注销事件监听器
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 服务器事件回调,当前未做处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerEvent(ServerEvent event) {
    }

    @Override
    public void onClick(View v) {

        // Each tab container maps to tab 1, 2 or 3; any other view id does nothing.
        switch (v.getId()) {
            case R.id.tab_menu_1:
                setTabActivity(1);
                break;
            case R.id.tab_menu_2:
                setTabActivity(2);
                break;
            case R.id.tab_menu_3:
                setTabActivity(3);
                break;
            default:
                break;

        }
    }

    private void forward() {
        // The SDK screen gets VO.appid and VO.userId in its extras under "appid" and "userid".
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        Bundle b = new Bundle();
        b.putString("appid", VO.appid);
        b.putString("userid", VO.userId);
        intent.putExtras(b);
        this.startActivity(intent);
    }

    private void toLogin(){
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        this.startActivity(intent);
    }

    /**
     * 设置当前选项卡界面
     *
     * @param num
     * @Description 通过该方法获取Fragment对象并启用
     */
    private void setTabActivity(int num) {
        // Number 12 bypasses the fragments. With no cached phone it opens login. Otherwise it
        // initialises the SDK for fee payment with thirdUserID "0", and opens WebActivity only
        // when the callback reports 1; -1 shows a toast and any other value does nothing.
        if(num == 12){//缴费
            if("".equals(VO.phone)){
                toLogin();
            }else{
                Map<String,String> attr = new HashMap<>();
                attr.put("thirdUserID", "0");
                ThirdInit.thirdInit(this, VO.phone, VO.userGroupID, attr, "u_temp_fee", VO.appKey, new JSCallInterface() {
                    @Override
                    public void callJSFunction(String action, String result) {
                    }

                    @Override
                    public void callJSFunction(int loginResult) {
                        if(loginResult ==1){
                            forward();
                        }else{
                            if(loginResult == -1){
                                Toast.makeText(MainTabActivity.this,"初始化失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }else{
            // One fresh transaction per switch: clean queues a hide for every existing fragment,
            // the switch adds or shows one, and the single commit applies them together, so only
            // the chosen fragment is visible.
            mFragmentTransaction = mFragmentManager.beginTransaction();
            // 清除所有选中状态
            clean();
            switch (num) {
                case 1:
                    tab_menu_1_img.setImageResource(R.drawable.icon_home_sel);
                    tab_menu_1_text
                            .setTextColor(getResources().getColor(R.color.iconcolor));
                    // Fragments are created on first visit and then kept; later visits only show
                    // them, so their state survives tab switches.
                    if (mFragment_1 == null) {
                        mFragment_1 = new OneFragment();
                        mFragmentTransaction.add(R.id.tab_content, mFragment_1);
                    } else {
                        mFragmentTransaction.show(mFragment_1);
                    }
                    break;
                case 2:
                    tab_menu_2_img.setImageResource(R.drawable.icon_exp_sel);
                    tab_menu_2_text
                            .setTextColor(getResources().getColor(R.color.iconcolor));
                    if (mFragment_2 == null) {
                        mFragment_2 = new TwoFragment();
                        mFragmentTransaction.add(R.id.tab_content, mFragment_2);
                    } else {
                        mFragmentTransaction.show(mFragment_2);
                    }
                    break;
                case 3:
                    tab_menu_3_img.setImageResource(R.drawable.icon_my_sel);
                    tab_menu_3_text
                            .setTextColor(getResources().getColor(R.color.iconcolor));
                    if (mFragment_3 == null) {
                        mFragment_3 = new ThreeFragment();
                        mFragmentTransaction.add(R.id.tab_content, mFragment_3);
                    } else {
                        mFragmentTransaction.show(mFragment_3);
                    }
                    break;
            }
            mFragmentTransaction.commit();
        }
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clean() {
        // Requires mFragmentTransaction to be begun already, since the hide calls below are queued
        // on it; setTabActivity does that just before calling.
        tab_menu_1_text.setTextColor(getResources().getColor(R.color.black));
        tab_menu_2_text.setTextColor(getResources().getColor(R.color.black));
        tab_menu_3_text.setTextColor(getResources().getColor(R.color.black));

        tab_menu_1_img.setImageResource(R.drawable.icon_home_nor);
        tab_menu_2_img.setImageResource(R.drawable.icon_exp_nor);
        tab_menu_3_img.setImageResource(R.drawable.icon_my_nor);

        if (mFragment_1 != null) {
            mFragmentTransaction.hide(mFragment_1);
        }
        if (mFragment_2 != null) {
            mFragmentTransaction.hide(mFragment_2);
        }
        if (mFragment_3 != null) {
            mFragmentTransaction.hide(mFragment_3);
        }
    }

    /**
     * @Description 初始化界面控件
     */
    private void initView() {
        // 初始化菜单文字标题
        tab_menu_1_text = findViewById(R.id.tab_menu_1_text);
        tab_menu_2_text = findViewById(R.id.tab_menu_2_text);
        tab_menu_3_text = findViewById(R.id.tab_menu_3_text);

        // 初始化菜单图标
        tab_menu_1_img = findViewById(R.id.tab_menu_1_img);
        tab_menu_2_img = findViewById(R.id.tab_menu_2_img);
        tab_menu_3_img = findViewById(R.id.tab_menu_3_img);

        // 初始化菜单按钮界面
        tab_menu_1 = findViewById(R.id.tab_menu_1);
        tab_menu_2 = findViewById(R.id.tab_menu_2);
        tab_menu_3 = findViewById(R.id.tab_menu_3);

        // 注册事件
        tab_menu_1.setOnClickListener(this);
        tab_menu_2.setOnClickListener(this);
        tab_menu_3.setOnClickListener(this);

        // 7.0及以上重置VmPolicy
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * Same two-press exit guard as the login screen: isExit stays true for 2 s until the Handler
     * message resets it.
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onExit() {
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

    /**
     * Runs after onCreate and again after LoginActivity finishes, so a session saved there is
     * loaded. While the phone stays empty, the login screen is reopened on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkUser();
        if ("".equals(VO.phone)) {
            toLogin();
        }
    }

    /**
     * 检测定位权限
     */
    private void checkPermission() {
        // Runtime permission checks exist only from API level M. If either location permission is
        // missing, both are requested together with request code 1, which
        // onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ps1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int ps2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (ps1 != PackageManager.PERMISSION_GRANTED
                    || ps2 != PackageManager.PERMISSION_GRANTED) {
                String[] ps = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(this, ps, 1);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1){
            // A single granted result counts as success, e.g. coarse granted and fine denied still
            // takes the granted branch. An empty result array, as when the request is interrupted,
            // shows the denial toast.
            boolean granted = false;
            for(int i=0;i<grantResults.length;i++){
                if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
                    granted = true;
                    break;
                }
            }
            if(grantResults.length>0 && granted){
                //可以做一些处理
            }else{
                Toast.makeText(this, "权限被拒绝了",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
