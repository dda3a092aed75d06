/*
 * Holds the chat module's process-wide setup: the host app hands over its Application, then calls
 * initMChat with a string map, and later calls exitMChat to log out. setApplication must run
 * before initMChat, which refuses to start without it. setApplication also registers a lifecycle
 * callback that counts started activities and pushes TO_APP or LEAVE_APP to Flutter when the app
 * enters or leaves the foreground. Shared state lives in MChatGlobal: the credentials written
 * here, the background flag, and the agent status read on exit.
 */
package com.synerel.mchat

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.synerel.mchat.enums.AgentStatusEnum
import com.synerel.mchat.enums.ToFlutterEventEnum
import com.synerel.mchat.interfaces.ExitMChatCallBack
import com.synerel.mchat.interfaces.IRouter
import com.synerel.mchat.interfaces.MsgListener
import com.synerel.mchat.model.SystemModel
import com.synerel.mchat.utils.EventChannelUtil
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.ProcessLiveUtil
import com.synerel.mchat.utils.SharedPreferencesUtil

import io.flutter.view.FlutterMain

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object MChatManager {
    private var application: Application? = null
    /**
     * 界面管理类
     */
    var router: IRouter? = null
    /**
     * 消息接收回调类
     */
    var msgListener: MsgListener? = null

    fun getApplication(): Application? {
        // Never actually returns null, because a missing Application throws instead, so callers
        // may use !! after this call.
        return application ?: throw RuntimeException("还没有设置Application")
    }

    fun setApplication(value: Application?) {
        application = value
        application?.registerActivityLifecycleCallbacks(createLifecycleCallback())

        // Clears these two stored keys on every call, so values written in an earlier run are not
        // read in this one.
        SharedPreferencesUtil.instance.remove("mchat.background")
        SharedPreferencesUtil.instance.remove("mchat.process.live_time")
    }

    /**
     * 初始化mChat
     *
     * @param map   配置
     */
    fun initMChat(map: Map<String, String>) {
        //主项目token
        val supToken = map["supToken"]
        //用户ID
        val userId = map["userId"]
        //主项目版本
        val appVersion = map["appVersion"]
        //设备ID
        val deviceToken = map["deviceToken"]

        // Checks run in this order and only the first failure is logged. supToken and userId
        // reject blank values, while appVersion and deviceToken reject only null, so an empty
        // string passes.
        val checkMsg: String = when {
            supToken.isNullOrBlank() -> "需要传入supToken"
            userId.isNullOrBlank() -> "需要传入userId"
            application == null -> "需要传入application"
            appVersion == null -> "需要传入appVersion"
            deviceToken == null -> "需要传入deviceToken"
            else -> {
                MChatGlobal.supToken = supToken
                MChatGlobal.userId = userId
                MChatGlobal.appVersion = appVersion
                MChatGlobal.deviceToken = deviceToken

                FlutterMain.startInitialization(getApplication()!!.applicationContext)
                MChatGlobal.startService()
                ProcessLiveUtil.startWatch()
                // Returning here skips the error log below, which is reached only when a check
                // fails.
                return
            }
        }

        LogUtil.e(checkMsg)
    }

    private fun createLifecycleCallback(): Application.ActivityLifecycleCallbacks {
        return object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}

            override fun onActivityStarted(activity: Activity) {
                MChatGlobal.inBackground = false
                // Checked before the increment, so only a start from zero pushes TO_APP. For
                // example, moving from activity A to B gives A started 0→1 (event), B started 1→2,
                // A stopped 2→1, and no further event.
                if (activitiesCount == 0) {
                    EventChannelUtil.pushToFlutter(ToFlutterEventEnum.TO_APP, null)
                }
                activitiesCount++
                LogUtil.i("activity started, activitiesCount=$activitiesCount")
            }

            override fun onActivityStopped(activity: Activity) {
                activitiesCount--
                if (activitiesCount == 0) {
                    MChatGlobal.inBackground = true
                    EventChannelUtil.pushToFlutter(ToFlutterEventEnum.LEAVE_APP, null)
                }
                LogUtil.i("activity stopped, activitiesCount=$activitiesCount")
            }
        }
    }

    /**
     * Number of activities started but not yet stopped, changed only by the callbacks above.
     * Lifecycle callbacks arrive on the main thread.
     */
    private var activitiesCount = 0

    fun exitMChat(callback: ExitMChatCallBack?) {
        // An agent with no status yet or already offline needs no logout call, so success is
        // reported at once.
        if (MChatGlobal.agentStatus == AgentStatusEnum.UNDEFINED || MChatGlobal.agentStatus == AgentStatusEnum.OFFLINE) {
            callback?.success()
        } else {
            GlobalScope.async {
                SystemModel.instance.suspendLogout({
                    // The key is built from userId before the next lines clear it; reversing the
                    // order would store the status under an empty user suffix.
                    SharedPreferencesUtil.instance.putInt("flutter.mchat.agent_status_" + MChatGlobal.userId, AgentStatusEnum.OFFLINE.status)
                    MChatGlobal.supToken = ""
                    MChatGlobal.userId = ""
                    callback?.success()
                }, {
                    callback?.fail()
                })
            }
        }
    }

}
