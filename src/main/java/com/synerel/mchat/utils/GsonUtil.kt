/*
 * Converts between JSON text, maps and objects of a given class, using a new Gson for each call;
 * the single-object parsers log failures and return null, and the list parser skips elements that
 * fail to map.
 */
package com.synerel.mchat.utils

import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GsonUtil {
    fun <T> parseJson2Bean(jsonStr: String, clazz: Class<T>): T? {
        var obj: T?
        try {
            obj = Gson().fromJson(jsonStr, clazz)
        } catch (e: Exception) {
            LogUtil.e("格式化出错" + e.stackTrace)
            obj = null
        }
        return obj
    }

    @Throws(JSONException::class)
    fun <T> parseJson2List(jsonData: String?, c: Class<T>): ArrayList<T> {
        // Null or empty input gives an empty list; any other text that is not an array makes the
        // JSONArray constructor throw JSONException to the caller.
        if (jsonData == null || "" == jsonData) return ArrayList()
        val gson = Gson()
        val targetList = ArrayList<T>()
        val jsonArr = JSONArray(jsonData.trim())
        for (i in 0 until jsonArr.length()) {
            val json = jsonArr.get(i) as JSONObject
            if (json != null) {
                try {
                    // Each element is re-serialised and parsed on its own, so one bad element is
                    // logged and skipped while the rest are kept.
                    targetList.add(gson.fromJson(json.toString(), c))
                } catch (e: Exception) {
                    LogUtil.e(e.message)
                }
            }
        }
        return targetList
    }

    fun <T> parseMap2Bean(map: Map<String, Any>, clazz: Class<T>): T? {
        var obj: T?
        try {
            // Round-trips through a JSON string so that Gson maps the map's keys onto the class's
            // fields.
            obj = Gson().fromJson(Gson().toJson(map), clazz)
        } catch (e: Exception) {
            LogUtil.e("格式化出错" + e.stackTrace)
            obj = null
        }
        return obj
    }

    fun parseObj2Json(obj: Any): String {
        return Gson().toJson(obj)
    }
}
