package com.synerel.mchat.model

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.http.OkGoHttp

class ServiceRecordModel private constructor() {

    companion object {
        val instance: ServiceRecordModel by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            ServiceRecordModel()
        }
    }

    suspend fun getUnrecordCount(): Int {
        val params: MutableMap<String, String> = HashMap()
        params["vip_mchat_access_token"] = MChatGlobal.loginInfo!!.uaToken

        val result = OkGoHttp.suspendGetJson(
            "https://mchat-api-http.example/serviceClassify/getUnrecordedServiceClassifyCount.do",
            params
        )
        // A missing response or any state other than 200 yields 0, the same as having no
        // unrecorded items.
        if (result != null) {
            if (result["state"] == 200) {
                // Throws unless data is an Int.
                return result["data"] as Int
            }
        }
        return 0

    }
}
