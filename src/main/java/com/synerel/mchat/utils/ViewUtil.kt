/*
 * Walks a view tree depth-first and collects every descendant whose tag equals the given string. A
 * matching ViewGroup is added after its matching children, and root itself is never checked.
 */
package com.synerel.mchat.utils

import android.view.View
import android.view.ViewGroup

object ViewUtil {
    fun getViewsByTag(root: ViewGroup, tag:String): List<View> {
        val childCount = root.childCount
        var list = ArrayList<View>();

        for (i in 0 until childCount) {

            val childView = root.getChildAt(i)

            if (childView is ViewGroup) {
                list.addAll(getViewsByTag(childView, tag));
            }

            val tagObj = childView.tag

            if (tagObj != null) {
                if (tagObj == tag) {
                    list.add(childView);
                }
            }
        }

        return list;
    }
}
