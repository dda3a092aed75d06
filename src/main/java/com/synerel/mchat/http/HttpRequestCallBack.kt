/*
 * Receives the result and lifecycle events of an asynchronous request made through OkGoHttp.
 */
package com.synerel.mchat.http

interface HttpRequestCallBack {
    fun onSuccess(result: String)
    fun onError(errorCode: Int, message: String?)
    fun onStart()
    fun onFinish()
}
