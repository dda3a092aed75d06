package com.synerel.mchat.data

/**
 * A chat session synced from syncSession.do, parsed with Gson.
 */
class ChatSession {
    var storeId: String = ""
    var memberId: String = ""
    var type: String = ""
    var unreadCount: Int = 0
    var lastSendTime: Long = 0
    var senderType: String = ""
    var lastChatMsg: String = ""
    var shouldReadType: String = ""
}
