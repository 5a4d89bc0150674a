/*
 * Shows a full-screen grid of parking services and opens the chosen one through the external
 * parking library. onCreate fills new_list with MoreBean entries; a tap reads the entry at the
 * tapped position and calls ThirdInit.thirdInit with the user values held in VO and that entry's
 * page ID. The library answers through a JSCallInterface callback, and only code 1 leads to
 * forward(), which starts the library's WebActivity. checkPermission asks for runtime permissions
 * with request code 1, and onRequestPermissionsResult shows a toast for that code when the
 * permissions are not all granted.
 */
package com.cyvanex.park;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.pelrara.mobileparklibs.WebActivity;
import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;
import cn.com.pelrara.mobileparklibs.init.ThirdInit;

import com.cyvanex.park.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends BaseActivity {
    private MoreAdapter mAdapter;
    /**
     * Backing list for the grid; onItemClick indexes it by the clicked position, so its order must
     * match the order in which the adapter shows the cells.
     */
    private ArrayList<MoreBean> new_list = null;
    private String tabFlg = "";
    private String tabName = "";
    private GridView grid;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are set before setContentView, because
        // requestWindowFeature throws once content has been added.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 已有实例被带到前台时，关闭本次启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning right after finish() skips all layout and list setup for this discarded
            // launch.
            finish();
            return;
        }

        this.setContentView(R.layout.more);
        this.grid = this.findViewById(R.id.grid_hndl);
        this.back = this.findViewById(R.id.back_home_id);
        new_list = new ArrayList<MoreBean>();
        // Each cell uses the more_item layout, with the name view ID listed first and the icon
        // view ID second.
        mAdapter = new MoreAdapter(this, R.layout.more_item, new_list,
                new int[]{R.id.name_idx, R.id.icon_idx});
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped entry's page ID selects which library page opens, while thirdUserID
                // is always sent as "0".
                String pageID = new_list.get(position).pageID;
                Map<String, String> customParams = new HashMap<>();
                customParams.put("thirdUserID", "0");
                // The outcome comes back through the callback: code 1 opens the web page via
                // forward(), code -1 shows an initialization-failed toast, and any other code does
                // nothing.
                ThirdInit.thirdInit(MoreActivity.this, VO.phone, VO.userGroupID, customParams, pageID, VO.appKey, new JSCallInterface() {
                    @Override
                    public void callJSFunction(int code) {
                        if (code == 1) {
                            forward();
                        } else if (code == -1) {
                            Toast.makeText(MoreActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void callJSFunction(String key, String value) {

                    }
                });

            }
        });

        // Each entry pairs a label, a drawable reference string and the page ID passed to
        // thirdInit; the order of the add calls sets the index that onItemClick reads.
        MoreBean bean1 = new MoreBean();
        bean1.name = "临停缴费";
        bean1.imgurl = "drawable://2131099764";
        bean1.pageID = "u_temp_fee";
        new_list.add(bean1);

        MoreBean bean4 = new MoreBean();
        bean4.pageID = "u_order_manage";
        bean4.name = "我的账单";
        bean4.imgurl = "drawable://2131099768";
        new_list.add(bean4);

        MoreBean bean5 = new MoreBean();
        bean5.pageID = "u_scan";
        bean5.name = "扫一扫";
        bean5.imgurl = "drawable://2131099762";
        new_list.add(bean5);

        MoreBean bean6 = new MoreBean();
        bean6.pageID = "u_my_car";
        bean6.name = "我的车辆";
        bean6.imgurl = "drawable://2131099767";
        new_list.add(bean6);

        MoreBean bean8 = new MoreBean();
        bean8.pageID = "u_nearby";
        bean8.name = "附件车场";
        bean8.imgurl = "drawable://2131099765";
        new_list.add(bean8);

        MoreBean bean9 = new MoreBean();
        bean9.pageID = "u_invoice";
        bean9.name = "电子发票";
        bean9.imgurl = "drawable://2131099777";
        new_list.add(bean9);

        MoreBean bean10 = new MoreBean();
        bean10.pageID = "u_repay";
        bean10.name = "欠费补缴";
        bean10.imgurl = "drawable://2131099769";
        new_list.add(bean10);

        MoreBean bean11 = new MoreBean();
        bean11.pageID = "u_space_search";
        bean11.name = "车位缴费";
        bean11.imgurl = "drawable://2131099763";
        new_list.add(bean11);

        MoreBean bean12 = new MoreBean();
        bean12.pageID = "u_space_manage";
        bean12.name = "车位管理";
        bean12.imgurl = "drawable://2131099775";
        new_list.add(bean12);

        MoreBean bean13 = new MoreBean();
        bean13.pageID = "u_member_card";
        bean13.name = "会员卡";
        bean13.imgurl = "drawable://2131099770";

        MoreBean bean14 = new MoreBean();
        bean14.pageID = "u_discount";
        bean14.name = "停车券";
        bean14.imgurl = "drawable://2131099780";
        new_list.add(bean14);

        MoreBean bean16 = new MoreBean();
        bean16.pageID = "u_guest";
        bean16.name = "访客登记";
        bean16.imgurl = "drawable://2131099773";
        new_list.add(bean16);

        MoreBean bean17 = new MoreBean();
        bean17.pageID = "u_favorite_parks";
        bean17.name = "常用车场";
        bean17.imgurl = "drawable://2131099774";
        new_list.add(bean17);

        MoreBean bean18 = new MoreBean();
        bean18.pageID = "u_lock";
        bean18.name = "自动锁车";
        bean18.imgurl = "drawable://2131099776";
        new_list.add(bean18);

        MoreBean bean19 = new MoreBean();
        bean19.pageID = "u_message";
        bean19.name = "消息中心";
        bean19.imgurl = "drawable://2131099779";
        new_list.add(bean19);

        MoreBean bean20 = new MoreBean();
        bean20.pageID = "u_feedback";
        bean20.name = "建议反馈";
        bean20.imgurl = "drawable://2131099778";

        // The back button only closes this activity.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreActivity.this.finish();
            }

        });

    }

    /*
   * 前往停车SDK的网页界面
   */
    private void forward() {
        // Starts the library's WebActivity with appid and userid from VO in the extras; in this
        // class it is reached only from the thirdInit callback with code 1.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, WebActivity.class);
        bundle.putString("appid", VO.appid);
        bundle.putString("userid", VO.userId);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * On API 23 and above, checks the location, camera and storage permissions and, if any one is
     * missing, requests all five together with request code 1. Below API 23 it does nothing,
     * because those permissions are granted at install time.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            int locationPermission = ContextCompat.checkSelfPermission(MoreActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermission = ContextCompat.checkSelfPermission(MoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int cameraPermission = ContextCompat.checkSelfPermission(MoreActivity.this, Manifest.permission.CAMERA);
            int writePermission = ContextCompat.checkSelfPermission(MoreActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(MoreActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (locationPermission != PackageManager.PERMISSION_GRANTED
                    || coarseLocationPermission != PackageManager.PERMISSION_GRANTED
                    || cameraPermission != PackageManager.PERMISSION_GRANTED
                    || writePermission != PackageManager.PERMISSION_GRANTED
                    || readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }

        }
    }

    /**
     * For request code 1, the request counts as granted only if results is non-empty and every
     * entry is PERMISSION_GRANTED. For example, results {0, -1} stops the loop at index 1 and
     * shows the toast, and an empty array also shows it.
     */
    @Override
    public void onRequestPermissionsResult(int reqeustCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(reqeustCode, permissions, results);
        switch (reqeustCode) {
            case 1:
                boolean allGranted = true;
                for (int result : results){
                    if (result != PackageManager.PERMISSION_GRANTED){
                        allGranted = false;
                        break;
                    }
                }
                if ((results.length > 0 && allGranted)){

                } else {
                    Toast.makeText(MoreActivity.this,
                            "权限被拒绝了", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
