/*
 * Lists the command names received from the Flutter side. Each entry holds the method string that
 * get matches against, and a name with no entry resolves to UNDEFINED.
 */
package com.synerel.mchat.enums

/**
 * MChat
 * @description 从flutter端接收的指令类型
 */
enum class FromFlutterEventEnum constructor(var methodName: String) {
    TAKE_PHOTO("takePhoto"), OPEN_PICTURE_ALBUM("openPictureAlbum"), ROUTE_TO("routeTo"), DB_INSERT("dbInsert"), DB_UPDATE(
        "dbUpdate"
    ),
    DB_DELETE("dbDelete"), DB_SELECT("dbSelect"), DB_BATCH_INSERT("dbBatchInsert"), DB_BATCH_UPDATE("dbBatchUpdate"), OPEN_DB(
        "openDB"
    ),
    CLOSE_DB("closeDB"), DB_CREATE("dbCreate"), DB_REMOVE("dbRemove"), CONNECT_2CHAT("connect2Chat"), DISCONNECT_2CHAT(
        "disconnect2Chat"
    ),
    FLUTTER_INIT_FINISH("flutterInitFinish"), EXECUTE_DML("executeDML"), BATCH_EXECUTE_DML("batchExecuteDML"), EXECUTE_DQL(
        "executeDQL"
    ),
    BACK_TO_NATIVE("backToNative"), GET_ADDRESS("getAddress"), UUID("uuid"), BATCH_INSERT_OR_UPDATE(
        "batchInsertOrUpdate"
    ),  //未知事件
    UNDEFINED("undefined");

    /**
     * 根据指定的String获取枚举项
     * @param name String 指定的String
     * @return FromFlutterEventEnum 返回的枚举项
     */
    operator fun get(name: String): FromFlutterEventEnum {
        // As a member operator, get is called on some entry, as in UNDEFINED["dbInsert"]. The
        // receiver plays no part, since the scan covers all values() and compares methodName
        // exactly, case included.
        for (ffee in values()) {
            if (ffee.methodName == name) return ffee
        }
        return UNDEFINED
    }
}
