package com.synerel.mchat.model

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.http.OkGoHttp
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.SharedPreferencesUtil
import kotlinx.coroutines.delay

class PushModel private constructor() {

    companion object {
        val instance: PushModel by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            PushModel()
        }
    }

    suspend fun open(): Boolean {
        var retry = 3
        // Post-decrement allows exactly three attempts (3, 2, 1), and a skipped attempt still uses
        // one up.
        while (retry-- > 0) {
            // When requests aren't allowed, the attempt is skipped without the one-second wait, so
            // three refusals return false at once.
            if (!MChatGlobal.canRequestData()) {
                continue
            }
            val params: MutableMap<String, String> = HashMap()
            params["deviceToken"] = MChatGlobal.deviceToken
            params["agentLastUnReadId"] = SharedPreferencesUtil.instance.getLong("agentLastUnReadId").toString()
            val result = OkGoHttp.suspendGetJson("https://mchat-api-http.example/login/openPush.do", params)

            if (result != null && result.getBoolean("success")) {
                return true
            }
            LogUtil.e("打开推送失败")
            delay(1000)
        }
        return false
    }

    suspend fun close(): Boolean {
        var retry = 3
        while (retry-- > 0) {
            if (!MChatGlobal.canRequestData()) {
                continue
            }
            val params: MutableMap<String, String> = HashMap()
            // Throws if no login info is set.
            params["vip_mchat_access_token"] = MChatGlobal.loginInfo!!.uaToken
            val result = OkGoHttp.suspendGetJson("https://mchat-api-http.example/login/closePush.do", params)

            if (result != null && result.getBoolean("success")) {
                return true
            }
            LogUtil.e("关闭推送失败")
            delay(1000)
        }
        return false
    }
}
