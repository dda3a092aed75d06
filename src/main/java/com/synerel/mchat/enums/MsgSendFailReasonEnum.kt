package com.synerel.mchat.enums

/**
 * 消息发送失败原因
 * */
enum class MsgSendFailReasonEnum constructor() {
    //无效的token
    INVALID_TOKEN,

    //无效的消息结构
    INVALID_STRUCTURE,

    //无效的接待
    INVALID_RECEPTION
}
