/*
 * Checks isDebug on every log call, so nothing reaches Logcat until a caller sets it to true.
 * Overloads without a tag use the shared TAG, and null messages are dropped instead of logged.
 * Calls made straight to android.util.Log, as in ImageUtil, bypass this check.
 */
package com.synerel.mchat.utils

import android.util.Log

@Suppress("unused")
class LogUtil private constructor() {
    init {
        // Instantiation through the private constructor always throws, so all use goes through the
        // companion.
        throw UnsupportedOperationException("cannot be instantiated")
    }

    companion object {
        private const val TAG = "MP_ANDROID_SDK:"
        /**
         * Defaults to false, which silences every method below; the flag is a plain static field
         * read on each call.
         */
        var isDebug = false

        fun i(msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.i(TAG, msg)
                }
            }
        }

        fun d(msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.d(TAG, msg)
                }
            }
        }

        fun e(msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.e(TAG, msg)
                }
            }
        }

        fun v(msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.v(TAG, msg)
                }
            }
        }

        /**
         * Takes a non-null message, so unlike the other overloads it has no null check.
         */
        fun w(msg: String) {
            if (isDebug) {
                Log.w(TAG, msg)
            }
        }

        fun i(tag: String, msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.i(tag, msg)
                }
            }
        }

        fun d(tag: String, msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.d(tag, msg)
                }
            }
        }

        fun e(tag: String, msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.e(tag, msg)
                }
            }
        }

        fun v(tag: String, msg: String?) {
            if (isDebug) {
                if (msg != null) {
                    Log.v(tag, msg)
                }
            }
        }

        /**
         * When msg is null, the throwable is not logged either.
         */
        fun w(tag: String, msg: String?, e: Throwable) {
            if (isDebug) {
                if (msg != null) {
                    Log.w(tag, msg, e)
                }
            }
        }

        fun e(tag: String, msg: String?, e: Throwable) {
            if (isDebug) {
                if (msg != null) {
                    Log.e(tag, msg, e)
                }
            }
        }

        fun e(msg: String?, e: Throwable) {
            if (isDebug) {
                if (msg != null) {
                    Log.e(TAG, msg, e)
                }
            }
        }
    }

}
