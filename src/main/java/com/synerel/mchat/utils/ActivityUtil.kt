/*
 * Applies the library's slide animations to activity changes and reads the app's target SDK level
 * from the package manager.
 */
package com.synerel.mchat.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.synerel.mchat.R

object ActivityUtil {
    /**
     * overridePendingTransition applies to the transition just requested, so call it right after
     * startActivity or finish. Entering uses the left animations and exiting uses the right ones.
     */
    fun enterAnim(activity: Activity) {
        activity.overridePendingTransition(R.anim.mchat_activity_left_enter, R.anim.mchat_activity_left_exit)
    }

    fun exitAnim(activity: Activity) {
        activity.overridePendingTransition(R.anim.mchat_activity_right_enter, R.anim.mchat_activity_right_exit)
    }

    fun getTargetSdkVersion(context: Context): Int {
        // Stays -1 if the app's own package lookup throws NameNotFoundException.
        var targetSdkVersion = -1
        try {
            val packageInfo = context.applicationContext.packageManager.getApplicationInfo(context.applicationContext.packageName, 0)
            targetSdkVersion = packageInfo.targetSdkVersion
        } catch (ignore: PackageManager.NameNotFoundException) {
        }
        return targetSdkVersion
    }
}
