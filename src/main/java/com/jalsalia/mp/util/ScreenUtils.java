/*
 * Reports screen width and height in pixels, and whether the keyguard is restricting input.
 */
package com.jalsalia.mp.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.jalsalia.mp.app.MPApplication;

/**
 * 屏幕工具类
 */
public final class ScreenUtils {

	/**
	 * 获取屏幕宽度,单位像素
	 */
	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) MPApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			// Falls back to the resource display metrics when no WindowManager is available.
			return MPApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		}
		final Point point = new Point();
		// From API 17, getRealSize gives the full display including system bars. Older versions
		// use getSize, which excludes decoration areas. getScreenHeight uses the same logic.
		if (Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealSize(point);
		} else {
			wm.getDefaultDisplay().getSize(point);
		}
		return point.x;
	}

	/**
	 * 判断屏幕是否锁屏
	 */
	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing KeyguardManager counts as not locked.
		return ((km != null) && km.inKeyguardRestrictedInputMode());
	}

	/**
	 * 获取屏幕高度,单位像素
	 */
	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) MPApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return MPApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
		}
		final Point point = new Point();
		if (Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealSize(point);
		} else {
			wm.getDefaultDisplay().getSize(point);
		}
		return point.y;
	}

}
