/*
 * Tracks whether the process is running through a timestamp heartbeat kept under one preferences
 * key.
 */
package com.synerel.mchat.utils

import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ProcessLiveUtil {

    private var watching = false

    // Writes a heartbeat timestamp every second; isAlive treats a beat younger than 3s as alive.
    fun startWatch() {
        // The flag stops repeated calls from starting a second, endless loop.
        if (watching) return
        watching = true
        GlobalScope.launch {
            while (true) {
                SharedPreferencesUtil.instance.putLong("mchat.process.live_time", Date().time)
                delay(1000)
            }
        }
    }

    fun isAlive(): Boolean {
        var lastLiveTime = SharedPreferencesUtil.instance.getLong("mchat.process.live_time")
        // 0 is what getLong returns for a missing key, so after clearLiveTime this reports not
        // alive.
        return 0L != lastLiveTime && Date().time - lastLiveTime < 3000
    }

    fun clearLiveTime() {
        SharedPreferencesUtil.instance.remove("mchat.process.live_time")
    }

}
