package com.synerel.mchat.helpers

import android.os.Handler
import android.os.Looper
import com.synerel.mchat.MChatManager

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.enums.AgentStatusEnum
import com.synerel.mchat.model.AgentInfoModel
import com.synerel.mchat.model.ChatSessionModel
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.SharedPreferencesUtil
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import java.util.Date

object SystemHelper {
    /**
     * 轮循刷新数据
     */
    fun loopForData(callBack: (oldStatus: AgentStatusEnum, agentStatus: AgentStatusEnum) -> Unit): Deferred<Unit> = GlobalScope.async {
        var sp = SharedPreferencesUtil.instance
        // Stamped once when polling starts, not on each cycle.
        sp.putLong("mchat.process.live_time", Date().time)
        var offlineCount = 0;
        while (true) {
            delay(3 * 1000)//刷新数据频次
            // A skipped cycle also skips the session load below.
            if (AgentStatusHelper.changingStatus || !MChatGlobal.canRequestData()) {
                //正在修改状态时，禁止刷新
                continue
            }
            //状态变化
            var agentStatus = AgentInfoModel.instance.http.suspendGetStatus()
            // 只有连续的 OFFLINE 才累计
            if (agentStatus != AgentStatusEnum.OFFLINE) offlineCount = 0

            //等待状态修改完成再处理
            if (!AgentStatusHelper.changingStatus && agentStatus != MChatGlobal.agentStatus) {
                //退出可能有辅助功能异常，3次以上才处理
                var isValidStatus = when (agentStatus) {
                    AgentStatusEnum.ONLINE,AgentStatusEnum.BUSY -> true
                    AgentStatusEnum.OFFLINE -> {
                        // OFFLINE is accepted only after more than two earlier differing OFFLINE
                        // polls in a row; any other reading resets the counter.
                        if (offlineCount > 2) {
                            true
                        } else {
                            offlineCount++
                            false
                        }
                    }
                    else -> {
                        // Unknown statuses are logged and never applied.
                        LogUtil.i("发现奇怪的状态,$agentStatus")
                        false
                    }
                }
                if (isValidStatus) {
                    SharedPreferencesUtil.instance
                        .putInt("flutter.mchat.agent_status_" + MChatGlobal.userId, agentStatus.status)
                    var oldStatus = MChatGlobal.agentStatus;
                    MChatGlobal.agentStatus = agentStatus
                    callBack(oldStatus, agentStatus)
                }
            }
            // Runs on every cycle that was not skipped, whatever the status outcome.
            ChatSessionModel.instance.http.suspendLoad()
            // The unread count of the synced sessions goes to the host's listener.
            val unread = ChatSessionModel.instance.db.suspendUnread().sumBy { it.unreadCount }
            MChatManager.msgListener?.getUnreadCount(unread)
            Handler(Looper.getMainLooper()).post { MChatManager.msgListener?.getUnreadCountOnMainThread(unread) }
        }
    }
}
