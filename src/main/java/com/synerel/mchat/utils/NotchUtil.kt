/*
 * Reports whether the screen has a notch by dispatching on Build.MANUFACTURER to one
 * vendor-specific probe. Each probe reads a system feature flag or calls a hidden platform class
 * by reflection. Every failure is logged and turned into false, as is any manufacturer that is not
 * matched. Three of the four probes reach the application through MChatManager, which must be set;
 * the property-based probe uses the given activity's class loader instead.
 */
package com.synerel.mchat.utils

import android.app.Activity
import android.os.Build
import com.synerel.mchat.MChatManager

object NotchUtil {

    private fun hasNotchInOppo(): Boolean {
        return MChatManager.getApplication()!!.applicationContext.packageManager
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    fun hasNotch(activity: Activity): Boolean {
        var ret = false
        // Matching is a lowercase substring test on the manufacturer name, checked in this order,
        // and the first match wins.
        var manufacturer = Build.MANUFACTURER.toLowerCase()
        if (manufacturer.contains("xiaomi")) {
            ret = hasNotchInXiaomi(activity)
        } else if (manufacturer.contains("oppo")) {
            ret = hasNotchInOppo()
        } else if (manufacturer.contains("huawei")) {
            ret = hasNotchInHuawei()
        } else if (manufacturer.contains("vivo")) {
            ret = hasNotchInVivo()
        }
        return ret
    }

    fun hasNotchInHuawei(): Boolean {
        var ret = false
        try {
            var clazz = MChatManager.getApplication()!!.applicationContext
                    .classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            var get = clazz.getMethod("hasNotchInScreen")
            if (get != null) {
                ret = get.invoke(clazz) as Boolean
            }
        } catch (e: Exception) {
            LogUtil.w("hasNotchInHuawei excpetion:${e.localizedMessage}")
        }
        return ret
    }

    fun hasNotchInVivo(): Boolean {
        var ret = false
        try {
            var clazz = MChatManager.getApplication()!!.applicationContext
                    .classLoader.loadClass("android.util.FtFeature")
            // Scans the declared methods for the first one named isFeatureSupport and calls it
            // once with the flag argument. A non-Boolean result leaves false.
            var method = clazz.declaredMethods
            if (method != null) {
                for (item in method) {
                    if (item != null && item.name == "isFeatureSupport") {
                        var invoke = item.invoke(clazz, 0x00000020)
                        if (invoke is Boolean) {
                            ret = invoke
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.w("hasNotchInVivo excpetion:${e.localizedMessage}")
        }
        return ret
    }

    fun hasNotchInXiaomi(activity: Activity): Boolean {
        try {
            var classLoader = activity.classLoader
            var get = (classLoader.loadClass("android.os.SystemProperties"))!!.getMethod("getInt", String::class.java, Int::class.java)
            // Reads an integer system property with default 0, so a missing property means no
            // notch and any non-zero value means a notch.
            return get.invoke(null, "ro.miui.notch", 0) != 0
        } catch (e: Exception) {
            LogUtil.w("hasNotchInXiaomi excpetion:${e.localizedMessage}")
        }
        return false
    }

}
