/*
 * Shows toast messages. The short-toast overloads all funnel into showShortToast(Context, String),
 * which shares one cached Toast along with its timing and last-message fields.
 */
package com.synerel.mchat.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.synerel.mchat.MChatManager

object ToastUtil {


    private var oneTime: Long = 0
    private var twoTime: Long = 0
    private var oldMsg: String? = null
    // A single toast is reused so that repeated messages do not stack up.
    private var toast: Toast? = null

    fun showLong(txt: String) {
        Toast.makeText(MChatManager.getApplication()!!.applicationContext,txt, Toast.LENGTH_LONG).show()
    }

    fun showShortToast(mContext: Context , msg: String) {
        // The first call builds the toast from the application context, so the cached instance
        // does not keep an activity alive.
        if (toast == null) {
            toast = Toast.makeText(mContext.applicationContext, msg, Toast.LENGTH_SHORT)
            toast!!.show()
            oneTime = System.currentTimeMillis()
        } else {
            twoTime = System.currentTimeMillis()
            // A repeated message is shown again only if the clock has moved since the stored time.
            // A different message swaps the text on the same toast instead of creating another.
            if (msg == oldMsg) {
                if (twoTime - oneTime > 0) {
                    toast!!.show()
                }
            } else {
                oldMsg = msg
                toast!!.setText(msg)
                toast!!.show()
            }
        }
        oneTime = twoTime
    }

    fun showShortToast(msg: String) {
        showShortToast(MChatManager.getApplication()!!.applicationContext,msg)
    }

    fun showShortToastByUI(act: Activity, msg: String) {
        act.runOnUiThread({
            showShortToast(act.applicationContext,msg)
        })
    }
}
