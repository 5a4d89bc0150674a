package com.cyvanex.park.base;

import androidx.fragment.app.FragmentActivity;

/**
 * 界面基类
 */
public class BaseActivity extends FragmentActivity {
}
