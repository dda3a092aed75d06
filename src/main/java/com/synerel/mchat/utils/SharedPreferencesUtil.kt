/*
 * Wraps the app's private preferences file as a lazily built singleton, with typed getters that
 * use fixed defaults and setters that write at once.
 */
package com.synerel.mchat.utils

import android.content.Context
import android.content.SharedPreferences
import com.synerel.mchat.MChatManager

class SharedPreferencesUtil private constructor() {

    companion object {
        /**
         * Building the instance needs the application from MChatManager, so instance must not be
         * touched before that is set.
         */
        val instance: SharedPreferencesUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SharedPreferencesUtil() }
    }

    val sp: SharedPreferences?

    init {
        sp = MChatManager.getApplication()!!.getSharedPreferences("mchat", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String): Boolean {
        return sp!!.getBoolean(key, false)
    }

    fun getInt(key: String): Int {
        return sp!!.getInt(key, 0)
    }

    fun getInt(key: String, defaultVal: Int): Int {
        return sp!!.getInt(key, defaultVal)
    }

    fun getLong(key: String): Long {
        return sp!!.getLong(key, 0)
    }

    fun getString(key: String): String {
        // A missing key yields an empty string.
        return sp!!.getString(key, "")!!
    }

    /**
     * Every setter commits synchronously on the caller's thread and ignores the success result.
     */
    fun put(key: String, value: String) {
        sp!!.edit().putString(key, value).commit()
    }

    fun putBoolean(key: String, value: Boolean) {
        sp!!.edit().putBoolean(key, value).commit()
    }

    fun putInt(key: String, value: Int) {
        sp!!.edit().putInt(key, value).commit()
    }

    fun putLong(key: String, value: Long) {
        sp!!.edit().putLong(key, value).commit()
    }

    fun remove(key: String) {
        sp!!.edit().remove(key).commit()
    }

}
