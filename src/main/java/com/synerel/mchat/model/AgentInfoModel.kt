/*
 * Reads and changes the logged-in agent's online status through blocking GET requests made with
 * OkGoHttp. A single lazily created instance exposes these calls through its http member. The read
 * call maps the HTTP code and JSON body to an AgentStatusEnum, while the change call returns the
 * raw response text.
 */
package com.synerel.mchat.model

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.enums.AgentStatusEnum
import com.synerel.mchat.http.OkGoHttp
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.ToastUtil
import org.json.JSONObject

class AgentInfoModel private constructor(){

    val http: Http = Http()

    companion object{
        val instance:AgentInfoModel by lazy {
            AgentInfoModel()
        }
    }

    inner class Http {
        /**
         * Sends the status as its numeric code for the first store only, and uses an empty storeId
         * when there are no stores.
         */
        suspend fun suspendChangeStatus(newStatus: AgentStatusEnum): String {
            val params = mutableMapOf<String,String>()
            params["onlineStatus"] = newStatus.status.toString()
            params["storeId"] = MChatGlobal.loginInfo?.storeList?.firstOrNull()?.storeId?:""
            // This throws when there is no login info, and it happens before the try, so the
            // exception reaches the caller.
            params["senderId"] = MChatGlobal.loginInfo!!.uaAccountNum
            params["token"] = MChatGlobal.loginInfo!!.uaToken
            // OkGoHttp already catches execution errors, so this catch handles failures while
            // reading the body. It then shows a toast and returns an empty string.
            try {
                return OkGoHttp.suspendGet("https://mchat-api.example/agentInfo/changeOnlineStatusUnifiedStore.do", params)
            }catch (e:Exception){
                LogUtil.e("切换用户状态出错,newStatus:" + "$newStatus")
                ToastUtil.showLong("网络异常，请稍后再试")
            }
            return ""
        }

        /**
         * Returns UNDEFINED when there is no response, an unexpected HTTP code, unparsable JSON,
         * or a state other than 200.
         */
        suspend fun suspendGetStatus(): AgentStatusEnum {
            var status = AgentStatusEnum.UNDEFINED
            val params = mutableMapOf<String,String>()
            // Ids are joined with the default ", " separator, so stores 12 and 34 give "12, 34".
            val storeIds = MChatGlobal.loginInfo?.storeList?.joinToString{ it.storeId }
            params["storeIds"] = storeIds?:""
            try {
                val response = OkGoHttp.suspendGetResponse("https://mchat-api.example/agentInfo/getOnlineStatusUnifiedStore.do", params)
                response?.let {
                    val code = response.code()
                    when (code){
                        200->{
                            try {
                                val response = JSONObject(response.body()?.string())
                                val state = response.getInt("state")
                                val statusInt = response.getInt("onlineStatus")
                                // The status is used only when the body's own state field is also
                                // 200. For example, {state:200, onlineStatus:1} gives
                                // AgentStatusEnum.get(1).
                                if (state == 200) {
                                    status = AgentStatusEnum.get(statusInt)
                                }
                            }catch (e:Exception){
                                LogUtil.e("getOnlineStatus error,"+e.stackTrace)
                            }
                        }
                        // A 403 is treated as offline without parsing the body.
                        403-> {
                            status = AgentStatusEnum.OFFLINE
                        }
                        else ->{
                            LogUtil.i("getOnlineStatus http result, "+code)
                        }
                    }
                    // 未读取的响应体也要关闭
                    response.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("getOnlineStatus error,"+Unit)
            }
            return status
        }
    }

}
