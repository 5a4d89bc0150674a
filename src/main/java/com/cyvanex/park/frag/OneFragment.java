/*
 * Builds the home screen fragment: it inflates the layout, finds its icon views and attaches a
 * click handler to each. Every handler first tests whether VO.phone is empty, and if so sends the
 * user to LoginActivity. Otherwise, eleven of the twelve handlers call ThirdInit.thirdInit with
 * VO.phone, VO.userGroupID, VO.appKey, a one-entry map and a per-feature string, then open
 * WebActivity through forward() when the callback reports success. The "more" icon instead opens
 * MoreActivity directly. All user state comes from static fields on VO, so the values used are
 * whatever VO holds at click time.
 */
package com.cyvanex.park.frag;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import cn.com.pelrara.mobileparklibs.WebActivity;
import cn.com.pelrara.mobileparklibs.callback.JSCallInterface;
import cn.com.pelrara.mobileparklibs.init.ThirdInit;

import com.cyvanex.park.LoginActivity;
import com.cyvanex.park.MoreActivity;
import com.cyvanex.park.R;
import com.cyvanex.park.VO;
import com.cyvanex.park.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class OneFragment extends BaseFragment {

	/**
	 * Root of the inflated layout; initView looks up every child through it, so it must be
	 * assigned first.
	 */
	private View view =null;
	private LinearLayout lm_btn_1 = null;
	private LinearLayout lm_btn_2 = null;
	private LinearLayout lm_btn_3 = null;
	private LinearLayout lm_btn_4 = null;
	private LinearLayout lm_btn_5 = null;
	private LinearLayout lm_btn_6 = null;
	private LinearLayout lm_btn_7 = null;
	private LinearLayout lm_btn_8 = null;
	private ImageView scan_btn = null;
	private EditText inputTxt = null;
	private ConstraintLayout fdbk_btn = null;  //反馈按钮
	private ConstraintLayout news_btn = null;  //消息中心


	private int flg = 0;
	public OneFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With a null parent, the layout_ attributes on the layout's root element are not resolved
		// against the container; the fragment host attaches the returned view itself.
		view = inflater.inflate(R.layout.onefragment,null);
		// initView must run before addIconEvent, because the listeners are attached to the fields
		// it fills.
		initView();
		addIconEvent();
		return view;
	}


	private void initView(){
		// If an id is missing from the layout, findViewById returns null and the matching
		// setOnClickListener call in addIconEvent throws.
		lm_btn_1 = view.findViewById(R.id.icon_btn1);
		lm_btn_2 = view.findViewById(R.id.icon_btn2);
		lm_btn_3 = view.findViewById(R.id.icon_btn3);
		lm_btn_4 = view.findViewById(R.id.icon_btn4);
		lm_btn_5 = view.findViewById(R.id.icon_btn5);
		lm_btn_6 = view.findViewById(R.id.icon_btn6);
		lm_btn_7 = view.findViewById(R.id.icon_btn7);
		lm_btn_8 = view.findViewById(R.id.icon_btn8);
		scan_btn = view.findViewById(R.id.btn_scan_id);
		inputTxt = view.findViewById(R.id.editTextTextPersonName);
		fdbk_btn = view.findViewById(R.id.feedbook_id);
		news_btn = view.findViewById(R.id.message_center_id);
	}

	/**
	 * 验证用户账号
	 */
	private void checkUser(){
		// Only an empty string counts as logged out, because "".equals(null) is false, so a null
		// phone skips the redirect here and in every handler.
		if("".equals(VO.phone)){
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
		}
	}


	private void addIconEvent(){
		//消息中心
		news_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler repeats this test before calling checkUser, so checkUser only ever
				// performs the redirect from these paths.
				if("".equals(VO.phone)){
					checkUser();
				}else{
					// A new map is built on every click, carrying a single entry, thirdUserID "0".
					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					// The fifth argument selects the feature to start, here "u_message". The
					// result comes back through the int overload of callJSFunction.
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_message", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							// 1 opens the web screen and -1 shows a failure toast; any other value
							// is ignored with no feedback.
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						// The string overload is left empty, so any string result from the library
						// is dropped.
						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});

		//意见反馈
		fdbk_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{

					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					// Same flow as the message centre, but with the feature string "u_feedback".
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_feedback", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});


		//搜索入口
		inputTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the search box is handled like a button; this code never reads the
				// text typed into it.
				if("".equals(VO.phone)){
					checkUser();
				}else{

					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					// The search box passes "u_nearby", the same string used by the nearby-parking
					// icon below, so both start the same feature.
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_nearby", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});


		//扫描入口
		scan_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					// The scan icon passes "u_scan". Like the icons below, its listener has no
					// @Override annotation, yet it still implements OnClickListener because the
					// signature matches.
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_scan", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});


		//临时停车
		lm_btn_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					// Temporary parking passes "u_temp_fee"; the flow is otherwise identical to
					// the handlers above.
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_temp_fee", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});
		//附近停车场
		lm_btn_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{

					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					// Same feature string as the search box above.
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_nearby", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});
		//我的车辆
		lm_btn_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{

					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					// Each remaining icon differs only in its feature string: my car "u_my_car",
					// free spaces "u_space_search", space management "u_space_manage", invoice
					// "u_invoice", offers "u_discount".
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_my_car", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});
		//空车位查看
		lm_btn_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_space_search", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});
		//车位管理
		lm_btn_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{

					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_space_manage", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});
		//开具发票
		lm_btn_6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if("".equals(VO.phone)){
					checkUser();
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_invoice", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});
		//优惠活动
		lm_btn_7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{

					Map<String, String> map = new HashMap<String, String>();
					map.put("thirdUserID", "0");
					ThirdInit.thirdInit(getActivity(), VO.phone, VO.userGroupID, map, "u_discount", VO.appKey, new JSCallInterface() {
						@Override
						public void callJSFunction(int type) {
							switch(type){
								case 1:
									forward();
									break;
								case -1:
									Toast.makeText(getActivity(), "初始化失败", Toast.LENGTH_SHORT).show();
									break;
							}
						}

						@Override
						public void callJSFunction(String type, String data) {

						}
					});
				}
			}
		});

		//更多
		lm_btn_8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(VO.phone)){
					checkUser();
				}else{
					// The only logged-in path that skips ThirdInit and forward(), opening
					// MoreActivity directly.
					Intent intent = new Intent(getActivity(), MoreActivity.class);
					getActivity().startActivity(intent);

				}
			}
		});

	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	/**
	 * Called only from the success case of the thirdInit callbacks. It passes VO.appid and
	 * VO.userId to WebActivity under the keys "appid" and "userid", which the receiving screen
	 * must read with the same spelling.
	 */
	private void forward(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), WebActivity.class);
		Bundle  bundle = new Bundle();
		bundle.putString("appid", VO.appid);
		bundle.putString("userid", VO.userId);
		intent.putExtras(bundle);
		// Uses the fragment's own startActivity, unlike the login and more paths, which go through
		// getActivity().
		startActivity(intent);
	}

	private void checkPermission() {

		// Runtime permission requests exist only from API 23 onward; below that, permissions are
		// granted at install time, so nothing is asked.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			String[] permissions = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CAMERA,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
			};
			// Request code 0 is what onRequestPermissionsResult would receive for this request.
			ActivityCompat.requestPermissions(getActivity(), permissions, 0);
		}
	}


}
