package com.synerel.mchat.helpers

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.enums.AgentStatusEnum
import com.synerel.mchat.model.AgentInfoModel
import com.synerel.mchat.model.ServiceRecordModel
import com.synerel.mchat.model.SystemModel
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.SharedPreferencesUtil
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object AgentStatusHelper {
    /**
     * Read by the polling loop in SystemHelper, which skips its cycle while this is true.
     */
    var changingStatus = false

    /**
     * 应用修改状态
     * @param oldStatus 旧状态（修改前的状态）
     * @param newStatus 新状态
     * @param callBack 回调
     */
    internal fun setChangedStatus(
        oldStatus: AgentStatusEnum,
        newStatus: AgentStatusEnum,
        callBack: (oldStatus: AgentStatusEnum, agentStatus: AgentStatusEnum) -> Unit
    ) {
        MChatGlobal.agentStatus = newStatus
        var sp = SharedPreferencesUtil.instance
        // The key includes the user id, so each user's last status is stored separately.
        sp.putInt("flutter.mchat.agent_status_" + MChatGlobal.userId, newStatus.status)
        callBack(oldStatus, newStatus)
    }


    /** -----------------------------------------------------------------------------------
     * *  function: 修改坐席状态
     * *  callBack:oldStatus,newStatus
     * *  params:旧状态，新状态
     * *  return:Deferred
     * *  ----------------------------------------------------------------------------------- */
    fun changeStatus(
        oldStatus: AgentStatusEnum,
        newStatus: AgentStatusEnum,
        callBack: (oldStatus: AgentStatusEnum, agentStatus: AgentStatusEnum) -> Unit
    ): Deferred<Unit> = GlobalScope.async {
        // Skipped only when the status is unchanged and a change is already running; a different
        // target status still runs.
        if (oldStatus == newStatus && changingStatus) {
            return@async
        }
        changingStatus = true
        try {
            // Leaving OFFLINE requires a login call, which takes the status code as a string.
            if (oldStatus == AgentStatusEnum.OFFLINE && newStatus != AgentStatusEnum.OFFLINE) {
                var res = SystemModel.instance.suspendLogin(newStatus.status.toString())
                if (res != null) {
                    setChangedStatus(oldStatus, newStatus, callBack)
                }

            } else if (newStatus == AgentStatusEnum.OFFLINE) {
                var unRecordCount = ServiceRecordModel.instance.getUnrecordCount()
                if (unRecordCount == 0) {
                    // The exit text is set before logout and depends on how many sessions remain
                    // unrecorded.
                    MChatGlobal.exitMessage = "退出成功";
                    MChatGlobal.exitTitle = "提示";
                } else {
                    MChatGlobal.exitMessage =
                        "您还有${unRecordCount}个未登记会话，请后续完成登记。（如有提示未登记但会话列表未显示登记入口，请在PC完成登记）";
                    MChatGlobal.exitTitle = "退出成功";

                }
                SystemModel.instance.suspendLogout({
                    // Applied as OFFLINE only in the success callback; on failure the status stays
                    // unchanged.
                    setChangedStatus(oldStatus, AgentStatusEnum.OFFLINE, callBack)
                }, fail = {
                    LogUtil.i("调用退出出错")
                })
            } else {
                var request = AgentInfoModel.instance.http.suspendChangeStatus(newStatus)
                // An empty response means the change did not take effect, so the status is not
                // applied.
                if (request != "") {
                    setChangedStatus(oldStatus, newStatus, callBack)
                }
            }
        } catch (e: Exception) {
            LogUtil.e("changeStatus,e:" + e)

        } finally {
            // Cleared even after an exception so polling resumes.
            changingStatus = false
        }
    }
}
