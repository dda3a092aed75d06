/*
 * Receives the unread count through two methods, one of them named for delivery on the main
 * thread.
 */
package com.synerel.mchat.interfaces

interface MsgListener {
    fun getUnreadCountOnMainThread(unreadCount: Int)
    fun getUnreadCount(unreadCount: Int)
}
