/*
 * Shows messages through one lazily created Toast that each call retexts and reshows. The first
 * call's duration persists, since it is set only at creation.
 */
package com.jalsalia.mp.util;

import android.widget.Toast;

import com.jalsalia.mp.app.MPApplication;

/**
 * Toast提示
 * 
 */
public class ToastUtils {
	private static Toast toast;

	public static void showToast(int resId) {
		showToast(resId, Toast.LENGTH_LONG);
	}

	public static void showToast(int resId, int duration) {
		showToast(MPApplication.getInstance().getString(resId), duration);
	}

	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	public static void showToast(String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(MPApplication.getInstance(), "", duration);
		}
		toast.setText(msg);
		toast.show();
	}
}
