/*
 * Logs the onCreate, onActivityCreated, onResume and onDestroy lifecycle callbacks for every
 * subclass. Each log line comes after the super call and is tagged with the runtime class name.
 */
package com.synerel.mchat.fragments

import android.os.Bundle
import android.support.v4.app.Fragment

import com.synerel.mchat.utils.LogUtil

/**
 * MChat
 * @description fragment基础类,仅用于日志打印
 */
open class BaseFragment : Fragment() {
    private val fragmentName: String

    init {
        // this::class gives the runtime subclass, so AgentStatusFragment logs under its full class
        // name rather than BaseFragment.
        fragmentName = this::class.java.name ?: "BaseFragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.i("$fragmentName onActivityCreated")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.i("$fragmentName onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i("$fragmentName onDestroy")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.i("$fragmentName onResume")
    }
}
