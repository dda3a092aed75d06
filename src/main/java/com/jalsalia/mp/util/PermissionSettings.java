/*
 * Opens this app's details page in system settings, where the user can grant permissions by hand.
 */
package com.jalsalia.mp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开应用的系统设置页, 用于手动授予权限
 */
public class PermissionSettings {

    public static void openAppSettings(Activity activity, boolean newTask) {
        // The "package" Uri scheme with this app's package name selects which app's details page
        // opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
}
