/*
 * Forwards named events to Flutter through one shared EventSink that is assigned from outside. It
 * drops events while the sink is unset or MChatGlobal.flutterIsActive is false.
 */
package com.synerel.mchat.utils

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.enums.ToFlutterEventEnum
import io.flutter.plugin.common.EventChannel

object EventChannelUtil {

    var eventSink: EventChannel.EventSink? = null

    fun pushToFlutter(eventEnum: ToFlutterEventEnum, msg: Map<String, Any?>?) {
        if (eventSink == null) {
            LogUtil.w("EventChannel还没有初始化")
            return
        }
        if (!MChatGlobal.flutterIsActive || eventSink == null) {
            return
        }
        eventSink?.let {
            // Flutter receives a map with "name" set to the enum's eventName and "data" set to
            // msg, which may be null.
            it.success(hashMapOf("name" to eventEnum.eventName, "data" to msg))
        }
    }
}
