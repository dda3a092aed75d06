/*
 * Reports only whether an exit operation succeeded or failed, with no further detail.
 */
package com.synerel.mchat.interfaces

interface ExitMChatCallBack {
    fun success()
    fun fail()
}
