/*
 * Maps integer agent status codes to a display name and a topbar icon, and turns a saved or
 * received code back into an entry, falling back to UNDEFINED.
 */
package com.synerel.mchat.enums

import com.synerel.mchat.R

/**
 * 客服状态
 *
 * @param status 状态
 * @param statusName 状态名
 * */
enum class AgentStatusEnum(val status: Int, val statusName: String, val iconResourceId: Int) {
    UNDEFINED(-1, "未知状态", -1),
    OFFLINE(
        0,
        "离线",
        R.drawable.mchat_topbar_icon_offline
    ),
    ONLINE(
        1,
        "在线",
        R.drawable.mchat_topbar_icon_online
    ),
    BUSY(
        2,
        "忙碌",
        R.drawable.mchat_topbar_icon_busy
    );

    companion object {
        /**
         * 根据特定数值获取对应枚举项
         * */
        fun get(status: Int): AgentStatusEnum {
            // Linear scan that returns the first entry whose status equals the code: get(2) gives
            // BUSY, while get(7) or get(-1) gives UNDEFINED.
            for (ase in AgentStatusEnum.values()) {
                if (status == ase.status) return ase
            }
            return UNDEFINED
        }
    }
}
