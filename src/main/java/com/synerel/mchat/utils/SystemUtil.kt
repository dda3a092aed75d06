/*
 * Small app-wide helpers: a salted MD5 request signature, the installed version name, and dp/px
 * conversions. The last three go through the application held by MChatManager.
 */
package com.synerel.mchat.utils

import android.content.pm.PackageManager
import android.text.TextUtils
import com.synerel.mchat.MChatManager

object SystemUtil {

    /**
     * Empty content, or any exception from hashing, yields an empty string instead of a signature.
     */
    fun getApiSign(content: String): String {
        return try {
            if (TextUtils.isEmpty(content)) {
                ""
            } else MD5Util.MD5("API_SIGN_SALT_PLACEHOLDER" + content)
        } catch (e: Exception) {
            ""
        }
    }

    fun getAppVersionName(): String? {
        var versionName: String? = null
        val packageManager = MChatManager.getApplication()!!.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(MChatManager.getApplication()!!.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    fun dp2px(dpValue: Float): Int {
        val scale = MChatManager.getApplication()!!.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest value: 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28px.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dp(pxValue: Float): Int {
        val scale = MChatManager.getApplication()!!.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }
}
