/*
 * Names the set, get and del cache operations by their method strings.
 */
package com.synerel.mchat.enums

/**
 * MChat
 * @description 缓存操作方法类型
 */
enum class ArkCacheEnum constructor(var methodName: String) {
    SET("set"), GET("get"), DEL("del")
}
