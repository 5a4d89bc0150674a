/*
 * Shows a progress dialog with a looping frame animation and a message line, but only while its
 * context is a running Activity that is not finishing. One variant also requires that Activity's
 * class to be the top activity. Hiding dismisses the dialog.
 */
package com.cyvanex.park.util.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvanex.park.PelraraApplication;
import com.cyvanex.park.R;

public class CustomProgressDialog extends ProgressDialog {
    AnimationDrawable animationDrawable;
    ImageView ivLoading;
    TextView tvLoading;
    /**
     * Set only by the one-argument constructor; while it is null, both show(String) variants
     * return without showing anything.
     */
    Context context;

    public CustomProgressDialog(Context context) {
        this(context, R.style.custome_progress_dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custome_progress_dialog);
        ivLoading = findViewById(R.id.iv_loading);
        tvLoading = findViewById(R.id.tv_loading);
        // The layout's iv_loading background must be an AnimationDrawable or this cast throws; the
        // animation starts each time onCreate runs.
        animationDrawable = (AnimationDrawable) ivLoading.getBackground();
        animationDrawable.start();
    }

    public void show(String text, boolean isCheck) {
        if (!isCheck) {
            if(context != null && PelraraApplication.isRunning(context)){
                // 只在未结束的Activity上显示
                if(!(context instanceof Activity) || ((Activity) context).isFinishing()){
                    return;
                }
                // The text is set after show() because the views are looked up in onCreate, which
                // the first show() triggers.
                show();
                if (tvLoading != null)
                    tvLoading.setText(text);
            }
        } else {
            // With isCheck true, the stricter path also checks that the context's class is the top
            // activity.
            show(text);
        }
    }

    public void show(String text) {
        if(context != null && PelraraApplication.isRunning(context) && PelraraApplication.isTopActivity(context,context.getClass().getName())){
            // 只在未结束的Activity上显示
            if(!(context instanceof Activity) || ((Activity) context).isFinishing()){
                return;
            }
            show();
            if (tvLoading != null)
                tvLoading.setText(text);
        }
    }

    @Override
    public void hide() {
        // Calls dismiss, so the dialog window is removed rather than just made invisible.
        super.dismiss();
    }


}
