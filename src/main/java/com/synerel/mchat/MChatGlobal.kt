/*
 * Holds the chat module's process-wide state, read and written from anywhere in the module.
 */
package com.synerel.mchat

import android.content.Intent
import com.synerel.mchat.data.LoginInfo
import com.synerel.mchat.enums.AgentStatusEnum
import com.synerel.mchat.services.MChatService
import com.synerel.mchat.utils.SharedPreferencesUtil

/**
 * What the chat module keeps for the current host login and agent.
 */
object MChatGlobal {
    /**
     * Sent to the chat side in the chat screen's route as sdkVersion.
     */
    const val sdkVersion = "1.0.0"
    var supToken = ""
    var userId = ""
    var appVersion = ""
    var deviceToken = ""
    var flutterIsActive = false
    var agentStatus = AgentStatusEnum.UNDEFINED
    var loginInfo: LoginInfo? = null
    var exitMessage = ""
    var exitTitle = ""
    /**
     * Empty until loginInfo is set.
     */
    val uaAccountNum: String
        get() = loginInfo?.uaAccountNum ?: ""

    /**
     * Also kept in the preferences, where MChatService reads it.
     */
    var inBackground = false
        set(value) {
            // Every assignment writes the preferences, even when the value is unchanged.
            field = value
            SharedPreferencesUtil.instance.putBoolean("mchat.background", value)
        }

    fun startService() {
        // Throws if MChatManager has no application yet.
        val app = MChatManager.getApplication()!!
        app.startService(Intent(app, MChatService::class.java))
    }

    fun canRequestData(): Boolean {
        // An empty token counts as missing.
        return loginInfo != null && supToken.isNotEmpty()
    }
}
