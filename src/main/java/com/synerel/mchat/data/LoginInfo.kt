package com.synerel.mchat.data

/**
 * The agent login answer of agentMobileLogin.do, parsed with Gson.
 */
class LoginInfo {
    var loginResult: Boolean = false
    var uaToken: String = ""
    var uaAccountNum: String = ""
    var storeList: List<StoreInfo>? = null
}
