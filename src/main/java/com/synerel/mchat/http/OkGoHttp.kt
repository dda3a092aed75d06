/*
 * Wraps OkGo GET and POST calls in two modes: an asynchronous one that relays StringCallback
 * events to an HttpRequestCallBack, and a blocking one that returns the body text or the raw
 * okhttp3 Response. Both modes set the fixed User-Agent header. Before sending, both also add the
 * common token parameter to the caller's map, so that map is changed in place.
 */
package com.synerel.mchat.http

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.request.base.Request
import com.synerel.mchat.utils.LogUtil
import okhttp3.Response
import org.json.JSONObject

object OkGoHttp {
    private const val METHOD_POST: String = "POST"
    private const val METHOD_GET: String = "GET"

    private fun addHeaders(request:Request<*, *>?, headers:Map<String,String>):Request<*, *>? {
        val iterator = headers.entries.iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            request!!.headers(key,value);
        }
        return request
    }

    /**
     * Returns the body text, or an empty string when response() gave null or there is no body.
     */
    private fun request(method: String, url: String, params:MutableMap<String, String>):String {
        return response(method, url, params)?.body()?.string()?:""
    }

    /**
     * Returns at once, and results arrive through the callback. If building or starting the
     * request throws, the error is only logged and the callback receives no event.
     */
    private fun request(method: String, url: String, params:MutableMap<String, String>, callBack: HttpRequestCallBack?) {
        var request = if (method == METHOD_GET) OkGo.get<String>(url) else OkGo.post<String>(url)
        var headers = HttpHeaders().apply {
            put("User-Agent", HttpGlobalConfig.userAgent)
        }
        request.headers(headers)
        val stringCallback = object : StringCallback() {
            override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                callBack?.onSuccess(response?.body()?:"")
            }

            override fun onError(response: com.lzy.okgo.model.Response<String?>) {
                super.onError(response)
                callBack?.onError(response.code(), response.message())
            }

            override fun onStart(request: Request<String?, out Request<*, *>?>?) {
                super.onStart(request)
                callBack?.onStart()
            }

            override fun onFinish() {
                super.onFinish()
                callBack?.onFinish()
            }
        }
        try {
            HttpGlobalConfig.setCommonParams(params)
            // The second argument is OkGo's replace flag, so each key is sent with one value.
            request.params(params, true).execute(stringCallback)
        }catch (e:Exception){
            LogUtil.e(e.stackTrace.joinToString())
        }
    }

    /**
     * Executes synchronously and returns the raw response, or null when execution throws. The
     * caller owns the response and must close it.
     */
    private fun response(method: String, url: String, params: MutableMap<String, String>): okhttp3.Response? {
        var request = if (method == METHOD_GET) OkGo.get<String>(url) else OkGo.post<String>(url)
        // token values are kept out of the log
        LogUtil.i("请求URL:$url, params:${params.filterKeys { !it.contains("token") }}")
        var headers = HttpHeaders().apply {
            put("User-Agent", HttpGlobalConfig.userAgent)
        }
        request.headers(headers)
        return try {
            HttpGlobalConfig.setCommonParams(params)
           request.params(params, true)!!.execute()
        }catch (e:Exception){
           LogUtil.e(e.stackTrace.joinToString())
           null
        }
    }

    fun httpGet(url: String, params: MutableMap<String, String>, callBack: HttpRequestCallBack) {
       request(METHOD_GET, url, params, callBack)
    }

    fun httpPost(url: String, params:MutableMap<String, String>, callBack: HttpRequestCallBack) {
        request(METHOD_POST, url, params, callBack)
    }

    /**
     * An empty string stands for both a failed request and an empty body.
     */
    suspend fun suspendGet(url:String, params:MutableMap<String, String>):String {
        return request(METHOD_GET, url, params)
    }

    suspend fun suspendGetJson(url: String, params: MutableMap<String, String>): JSONObject ? {
        val content = suspendGet(url, params)
        var json: JSONObject? = null
        // The JSONObject constructor throws on an empty or non-JSON body, such as the empty string
        // from a failed request. The error is then logged and null is returned.
        try {
            json = JSONObject(content)
        }catch (e:Exception){
            LogUtil.w("OkGoHttp.suspendGetJson返回内容解析出错,"+e)
            LogUtil.w("OkGoHttp.suspendGetJson返回内容,"+content)
        }
        return json
    }

    /**
     * Returns the unread response, which the caller must close.
     */
    suspend fun suspendGetResponse(url:String, params:MutableMap<String, String>):Response? {
        return response(METHOD_GET, url, params)
    }

}
