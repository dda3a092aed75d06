/*
 * Supplies the fixed User-Agent value and writes the login token, empty when no one is logged in,
 * into request parameters.
 */
package com.synerel.mchat.http

import com.synerel.mchat.MChatGlobal

object HttpGlobalConfig {

    val userAgent: String
        get() {
            return "mchat-android-ua"
        }

    fun setCommonParams(params: MutableMap<String, String>) {
        val token = MChatGlobal.loginInfo?.uaToken?:""
        //公共参数
        params["vip_mchat_access_token"] = token
    }
}
