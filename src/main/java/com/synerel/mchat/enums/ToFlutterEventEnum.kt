/*
 * Lists the event names pushed to the Flutter side, covering chat, error, photo, permission,
 * back-to-app, leave-app, offline and network changes. get maps an event string back to its entry.
 */
package com.synerel.mchat.enums

/**
 * MChat
 * @description 发送至flutter端的指令类型
 */
enum class ToFlutterEventEnum constructor(var eventName: String) {
    CHAT("onChatEvent"), 
    ERROR("onErrorEvent"), 
    PHOTO("onPhotoEvent"), 
    CHECK_PERMISSION("onCheckPermissionEvent"), 
    TO_APP("onBackToAppEvent"),
    LEAVE_APP("onLeaveAppEvent"), 
    OFFLINE("onOfflineEvent"),
    NETWORK_ERROR("onNetworkErrorEvent"),
    NETWORK_RECOVER("onNetworkRecoverEvent"),
    //未知事件
    UNDEFINED("undefined");

    /**
     * 根据指定的String获取枚举项
     * @param name String 指定的String
     * @return ToFlutterEventEnum 返回的枚举项
     */
    operator fun get(name: String): ToFlutterEventEnum {
        // Exact string match over values(), so an unmatched name such as "onChat" yields
        // UNDEFINED.
        for (tfee in values()) {
            if (tfee.eventName == name) return tfee
        }
        return UNDEFINED
    }
}
