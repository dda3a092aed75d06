package com.synerel.mchat.model

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.data.LoginInfo
import com.synerel.mchat.enums.AgentStatusEnum
import com.synerel.mchat.http.OkGoHttp
import com.synerel.mchat.utils.GsonUtil
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.SharedPreferencesUtil
import com.synerel.mchat.utils.ToastUtil
import java.io.IOException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Holds one shared instance created lazily under a lock. Callers reach it through instance, and
 * the doingLogin flag below is shared by every caller.
 */
class SystemModel private constructor() {
    companion object {
        val instance: SystemModel by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SystemModel()
        }
    }

    /**
     * Set while a login request is in flight, so a second suspendLogin call returns the cached
     * login info instead of sending another request. It is cleared in the finally block.
     */
    private var doingLogin = false

    /**
     * 发送心跳的目的在于延长token的有效时间，最多尝试3次
     */
    private fun heartBeat(): Deferred<Unit> = GlobalScope.async {
        LogUtil.i("准备发送心跳延长token有效时间")
        if (MChatGlobal.loginInfo == null) {
            LogUtil.w("没有登录信息，无需发心跳")
            return@async
        }

        // The loop sends at most three requests. Each pass decrements the counter before sending.
        // A null response or a false success flag moves on to the next pass, and a true flag sets
        // the counter to 0 to stop.
        var checkTimes = 3
        while (checkTimes > 0) {
            checkTimes--
            LogUtil.i("checkTimes:$checkTimes")
            val params = HashMap<String, String>()
            val msgParams = HashMap<String, String>()
            msgParams["index"] = 0.toString()
            msgParams["senderType"] = "agent"
            // The msg parameter is the JSON text of msgParams, with index sent as the string "0".
            params["msg"] = GsonUtil.parseObj2Json(msgParams)
            val heartBeatMsgResponse = OkGoHttp.suspendGetJson("https://messenger.example/heartbeatMsg.do", params)
            if (heartBeatMsgResponse == null) {
                // 重试
                continue
            }
            val success = heartBeatMsgResponse.getBoolean("success")
            if (success) {
                checkTimes = 0
            }
        }
    }


    /**
     *
     * 用来执行登陆操作
     * onlineStatus表示上线后的状态
     */
    suspend fun suspendLogin(onlineStatus: String): LoginInfo? {
        LogUtil.i("开始登录")
        // An empty supToken or an ongoing login skips the request and returns whatever
        // MChatGlobal.loginInfo holds, which may be null.
        if (MChatGlobal.supToken == "" || doingLogin) {
            LogUtil.e("supToken不能为空或者正在登录,supToken:${MChatGlobal.supToken},doingLogin:$doingLogin")
            return MChatGlobal.loginInfo
        }
        // This is set before the try, so the finally clears it on every exit, including the early
        // return on a failed login.
        doingLogin = true

        try {
            val params = HashMap<String, String>()
            params["supAccessToken"] = MChatGlobal.supToken
            params["onlineStatus"] = onlineStatus
            params["deviceToken"] = MChatGlobal.deviceToken
            val response =
                OkGoHttp.suspendGet("https://service-api.example/system/agentMobileLogin.do", params)
            LogUtil.i("登录后结果$response")
            val loginInfo = GsonUtil.parseJson2Bean(response, LoginInfo::class.java)

            // When parsing fails or loginResult is false, any previous login info stays in place
            // and is returned.
            if (loginInfo == null || !loginInfo.loginResult) {
                LogUtil.e("登录失败")
                ToastUtil.showShortToast("网络异常，请重新操作")
                return MChatGlobal.loginInfo
            }

            // The global is updated first, then stores are merged, the raw response is saved under
            // a key built from userId, and the heartbeat is started without being awaited.
            MChatGlobal.loginInfo = loginInfo
            // 登录后合并store列表
            StoresModel.instance.db.asyncMerge(loginInfo.storeList)
            // 存储登录信息
            SharedPreferencesUtil.instance.put("flutter.mchat.login_info_${MChatGlobal.userId}", response)
            // 发送心跳的目的在于延长token的有效时间
            heartBeat()
        } catch (e: Exception) {
            // Exceptions are logged rather than rethrown, so the caller still gets the current
            // global login info.
            LogUtil.e(e.localizedMessage)
        } finally {
            doingLogin = false
        }

        return MChatGlobal.loginInfo
    }

    /**
     * 没有登录信息，或MChatGlobal.agentStatus为AgentStatusEnum.UNDEFINED或AgentStatusEnum.OFFLINE时，
     * 无需请求退出，直接回调success。
     */
    @Throws(IOException::class)
    suspend fun suspendLogout(success: () -> Unit, fail: () -> Unit) {
        LogUtil.i("suspendLogoutResponse准备退出")
        if (MChatGlobal.loginInfo == null) {
            LogUtil.w("没有登录信息，无需请求退出")
            success.invoke()
            return
        }
        // A request is sent only for statuses other than UNDEFINED and OFFLINE, and its parameter
        // map is empty.
        if (MChatGlobal.agentStatus != AgentStatusEnum.UNDEFINED && MChatGlobal.agentStatus != AgentStatusEnum.OFFLINE) {
            val params = HashMap<String, String>()
            val response = OkGoHttp.suspendGetResponse("https://service-api.example/login/agentLogout.do", params)
            // Only HTTP 200 counts as success. A null response or any other code calls fail.
            if (response != null && response.code() == 200) {
                // 执行成功
                success.invoke()
            } else {
                // 执行失败
                fail.invoke()
            }
            return
        }
        LogUtil.w("离线状态，无需请求退出")
        success.invoke()
    }
}
