/*
 * Passes its arguments unchanged to the platform Toast.makeText and returns that toast.
 */
package cn.com.pelrara.util;

import android.content.Context;

/**
 * SDK的提示框
 */
public class Toast {

	public static android.widget.Toast makeText(Context context, String text, int duration) {
		return android.widget.Toast.makeText(context, text, duration);
	}
}
