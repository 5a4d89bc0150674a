/*
 * Builds the account tab: each time it resumes it reloads the signed-in user's name, phone and
 * avatar from the "parkingcache" preferences into the static VO fields and shows them. Seven menu
 * rows and the avatar first test VO.phone. An empty phone sends the user to LoginActivity.
 * Otherwise each menu row asks ThirdInit to set up one keyed function of the parking library, and
 * forward opens WebActivity once that reports code 1. The logout row clears both the stored and
 * the in-memory login after a confirmation dialog. onCreateView must run initView before
 * initEvent, because the listeners are attached to the views that initView looks up.
 */
package com.cyvanex.park.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.pelrara.mobileparklibs.WebActivity;
import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;
import cn.com.pelrara.mobileparklibs.init.ThirdInit;

import com.cyvanex.park.HeadActivity;
import com.cyvanex.park.LoginActivity;
import com.cyvanex.park.R;
import com.cyvanex.park.VO;
import com.cyvanex.park.WebViewActivity;
import com.cyvanex.park.base.BaseFragment;
import com.cyvanex.park.util.HttpFilePost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no login state of its own: every handler reads the shared VO fields at click time, so a
 * login made in another activity takes effect without rebuilding this fragment.
 */
public class ThreeFragment extends BaseFragment {

    /**
     * Root of the inflated layout, set in onCreateView; initView finds every child view through
     * it, so it must not be null when initView runs.
     */
    private View view=null;

    private LinearLayout tcBtn;
    private TextView usName,usPhone;
    private ConstraintLayout btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8,btnxy,btnys;
    private ConstraintLayout orderBtn,carBtn;
    private ImageView hdimg;
    /**
     * Built in onCreateView and only read in onResume, which the fragment lifecycle runs after the
     * view exists, so it is set by the time the avatar is displayed.
     */
    private DisplayImageOptions imageOptions;
    /**
     * A listener with no overrides, so loading events are ignored and only the options decide what
     * is shown.
     */
    private SimpleImageLoadingListener mSimpleImageLoadingListener = new SimpleImageLoadingListener();

    private HttpFilePost post;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the views found from it are valid only for this view
        // instance.
        view = inflater.inflate(R.layout.threefragment, null);

        // All three placeholder cases (loading, empty URI, failed load) show R.drawable.noimg.
        // Images are cached in memory and on disk, and RoundedBitmapDisplayer rounds the corners
        // with a radius of 110 pixels, which shows the avatar as a circle when it is about 220
        // pixels across.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noimg)
                .showImageForEmptyUri(R.drawable.noimg)
                .showImageOnFail(R.drawable.noimg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(110))
                .build();
        // initEvent dereferences the fields set by initView, so swapping these two calls would
        // throw a NullPointerException on the first setOnClickListener.
        initView();
        initEvent();
        return view;
    }

    private void initView(){
        btn_1=view.findViewById(R.id.btn_id_1);
        btn_2=view.findViewById(R.id.btn_id_2);
        btn_3=view.findViewById(R.id.btn_id_3);
        btn_4=view.findViewById(R.id.btn_id_4);
        btn_5=view.findViewById(R.id.btn_id_5);
        btn_6=view.findViewById(R.id.btn_id_6);
        btn_7=view.findViewById(R.id.btn_id_7);
        btn_8=view.findViewById(R.id.btn_id_8);
        btnxy=view.findViewById(R.id.btn_id_xy);
        btnys=view.findViewById(R.id.btn_id_ys);

        orderBtn=view.findViewById(R.id.my_order);
        carBtn=view.findViewById(R.id.my_car_list);

        tcBtn=view.findViewById(R.id.quit_btn_id);

        usName=view.findViewById(R.id.user_name_view);
        usPhone=view.findViewById(R.id.user_phone_view);

        hdimg=view.findViewById(R.id.head_img);
    }

    private void initEvent(){
        // Needs no login: opens WebViewActivity with extra "id" = 1; the row below does the same
        // with id 2, so that activity chooses its page from this number.
        btnxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("id", 1);
                startActivity(intent);
            }
        });

        btnys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("id", 2);
                startActivity(intent);
            }
        });

        //----修改用户----
        hdimg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An empty VO.phone means nobody is logged in, so checkUser opens the login
                // screen. Otherwise HeadActivity opens, and the onResume that follows reloads
                // headimg from preferences, so a changed avatar appears on return.
                if("".equals(VO.phone)){
                    checkUser();
                }else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HeadActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });


        //----我的车辆----
        carBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(VO.phone)) {
                    checkUser();
                }else {
                    // The same login check, map and callback are repeated for every library-backed
                    // row; only the key string passed as the fifth argument differs ("u_my_car"
                    // here). Every call sends thirdUserID as "0" together with VO.phone,
                    // VO.userGroupID and VO.appKey.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("thirdUserID", "0");
                    ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_my_car", VO.appKey, new JSCallInterface() {
                        @Override
                        public void callJSFunction(int code) {
                            // Code 1 opens the library's web page through forward and -1 shows a
                            // failure toast; any other code is ignored, and the two-string
                            // callback does nothing.
                            if (code == 1) {
                                forward();
                            } else if (code == -1) {
                                Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void callJSFunction(String s1, String s2) {
                        }
                    });
                }
            }
        });

        //----我的空间----
        btn_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(VO.phone)) {
                    checkUser();
                }else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("thirdUserID", "0");
                    // Same flow as the car row, with the key "u_space_manage".
                    ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_space_manage", VO.appKey, new JSCallInterface() {
                        @Override
                        public void callJSFunction(int code) {
                            if (code == 1) {
                                forward();
                            } else if (code == -1) {
                                Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void callJSFunction(String s1, String s2) {
                        }
                    });
                }
            }
        });

        //----我的订单----
        orderBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(VO.phone)) {
                    checkUser();
                }else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("thirdUserID", "0");
                    // Same flow, with the key "u_order_manage"; this row is orderBtn and not one
                    // of the numbered buttons.
                    ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_order_manage", VO.appKey, new JSCallInterface() {
                        @Override
                        public void callJSFunction(int code) {
                            if (code == 1) {
                                forward();
                            } else if (code == -1) {
                                Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void callJSFunction(String s1, String s2) {
                        }
                    });
                }
            }
        });

        //----我的收藏----
        btn_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(VO.phone)) {
                    checkUser();
                }else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("thirdUserID", "0");
                    // Same flow, with the key "u_favorite_parks".
                    ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_favorite_parks", VO.appKey, new JSCallInterface() {
                        @Override
                        public void callJSFunction(int code) {
                            if (code == 1) {
                                forward();
                            } else if (code == -1) {
                                Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void callJSFunction(String s1, String s2) {
                        }
                    });
                }
            }
        });

        //----我的发票----
        btn_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(VO.phone)) {
                    checkUser();
                }else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("thirdUserID", "0");
                    // Same flow, with the key "u_invoice".
                    ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_invoice", VO.appKey, new JSCallInterface() {
                        @Override
                        public void callJSFunction(int code) {
                            if (code == 1) {
                                forward();
                            } else if (code == -1) {
                                Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void callJSFunction(String s1, String s2) {
                        }
                    });
                }
            }
        });

        //----我的车锁----
        btn_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(VO.phone)) {
                    checkUser();
                }else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("thirdUserID", "0");
                    // Same flow, with the key "u_lock".
                    ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_lock", VO.appKey, new JSCallInterface() {
                        @Override
                        public void callJSFunction(int code) {
                            if (code == 1) {
                                forward();
                            } else if (code == -1) {
                                Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void callJSFunction(String s1, String s2) {
                        }
                    });
                }
            }
        });

        //----帮助中心----
        btn_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(VO.phone)) {
                    checkUser();
                }else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("thirdUserID", "0");
                    // Same flow, with the key "u_help"; btn_1, btn_3 and btn_8 are looked up but
                    // get no listener.
                    ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_help", VO.appKey, new JSCallInterface() {
                        @Override
                        public void callJSFunction(int code) {
                            if (code == 1) {
                                forward();
                            } else if (code == -1) {
                                Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void callJSFunction(String s1, String s2) {
                        }
                    });
                }
            }
        });

        //----退出登录----
        tcBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The negative button has a null listener, so "取消" only closes the dialog and
                // leaves the login untouched.
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示信息")
                        .setMessage("您确定要退出登录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored login in "parkingcache" (private mode) is cleared
                                // first. commit() writes synchronously, so the cleared values are
                                // on disk before the in-memory fields are reset.
                                SharedPreferences.Editor ed = getActivity().getSharedPreferences("parkingcache", Context.MODE_PRIVATE).edit();
                                ed.putString("usName", "");
                                ed.putString("phone", "");
                                ed.putString("userId", "");
                                ed.putString("ustoken", "");
                                ed.putString("headimg","");
                                ed.commit();
                                // Only these four VO fields are reset here; VO.userId keeps its
                                // value until the next loadUser reads the now-empty "userId"
                                // preference.
                                VO.usName = "";
                                VO.phone = "";
                                VO.headimg = "";
                                VO.token = "";
                                // VO.phone was just set to "", so this call always opens
                                // LoginActivity.
                                checkUser();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * Opens the login screen only when VO.phone is empty; when a phone is set it does nothing,
     * which lets handlers call it without checking first.
     */
    private void checkUser(){
        if("".equals(VO.phone)){
            Intent intent=new Intent();
            intent.setClass(getActivity(),LoginActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Copies the stored login into VO on every resume, so values written by LoginActivity or
     * HeadActivity show up on return. "ustoken" is not read here, so VO.token keeps whatever it
     * held in memory. A missing key yields "" the same way an empty stored value does.
     */
    private void loadUser(){
        SharedPreferences shared = getActivity().getSharedPreferences("parkingcache", Context.MODE_PRIVATE);
        VO.usName = shared.getString("usName", "");
        VO.phone = shared.getString("phone", "");
        VO.userId = shared.getString("userId","");
        VO.headimg = shared.getString("headimg","");
        if("".equals(VO.headimg)){
            VO.headimg="drawable://" + R.drawable.head1;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // loadUser must run before the setText calls, or the header would show the previous user's
        // values after a login or logout.
        loadUser();
        usName.setText(VO.usName);
        usPhone.setText(VO.phone);
        ImageLoader.getInstance().displayImage(VO.headimg, hdimg, imageOptions, mSimpleImageLoadingListener);
    }

    /**
     * Called only from the ThirdInit callbacks on code 1. It hands VO.appid and VO.userId to the
     * library's WebActivity under the keys "appid" and "userid"; an empty userId is passed through
     * as "".
     */
    private void forward() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        Bundle bd = new Bundle();
        bd.putString("appid", VO.appid);
        bd.putString("userid", VO.userId);
        intent.putExtras(bd);
        startActivity(intent);
    }
}
