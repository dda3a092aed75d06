/*
 * Receives header back taps, with a flag saying whether the SDK's own back handling should run.
 */
package com.synerel.mchat.interfaces

interface HeaderBackListener {
    fun onClickBack(invokeSdkBack: Boolean)
}
