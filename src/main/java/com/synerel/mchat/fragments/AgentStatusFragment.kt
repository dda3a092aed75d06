/*
 * Shows the three agent status choices and reports status changes through agentStatusListener,
 * both those the user picks and those coming from saved state or polling. When the activity is
 * created, each option row gets a click handler. initData then restores the last login info and
 * status from SharedPreferences, keyed by MChatGlobal.userId, writes them into MChatGlobal and
 * starts the poll. The poll job is kept by the fragment and cancelled in onDestroy. The listener
 * should be assigned before onActivityCreated, because the restore step calls it once, and a null
 * listener drops that call.
 */
package com.synerel.mchat.fragments

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.R
import com.synerel.mchat.data.LoginInfo
import com.synerel.mchat.enums.AgentStatusEnum
import com.synerel.mchat.helpers.AgentStatusHelper
import com.synerel.mchat.helpers.SystemHelper
import com.synerel.mchat.interfaces.AgentStatusListener
import com.synerel.mchat.model.SystemModel
import com.synerel.mchat.utils.GsonUtil
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.SharedPreferencesUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * 选择客服状态区域
 * */
class AgentStatusFragment : BaseFragment() {

    private lateinit var mainView: ConstraintLayout

    /**
     * 变更客服状态监听器
     * */
    var agentStatusListener: AgentStatusListener? = null

    private var job: Job? = null

    /**
     * 检测当前用户信息,上次登录状态
     * 若上次登录状态不为离线,表示上次未注销,则通知状态变更;若无登录信息则自动登录
     * */
    private fun checkAndLogin() {
        //获取用户登录信息
        val userInfoStr: String = SharedPreferencesUtil.instance
            .getString("flutter.mchat.login_info_" + MChatGlobal.userId)
        // An empty string means nothing was saved, and MChatGlobal.loginInfo is then left as it
        // was.
        if ("" != userInfoStr) {
            LogUtil.i("上次登录过的信息,$userInfoStr")
            MChatGlobal.loginInfo = GsonUtil.parseJson2Bean(userInfoStr, LoginInfo::class.java)
        }
        //获取客服状态
        val agentStatus = SharedPreferencesUtil.instance
            .getInt("flutter.mchat.agent_status_" + MChatGlobal.userId, AgentStatusEnum.OFFLINE.status)
        LogUtil.i("上一次登录后状态:$agentStatus")
        // A saved code with no matching entry becomes UNDEFINED, which the check below treats like
        // OFFLINE and skips.
        MChatGlobal.agentStatus = AgentStatusEnum.get(agentStatus)
        //若上次登录状态不为离线且无登录信息则自动登录
        if (MChatGlobal.agentStatus != AgentStatusEnum.OFFLINE &&
            MChatGlobal.agentStatus != AgentStatusEnum.UNDEFINED)
        {
            // Reports the restored status as a server-side change from OFFLINE, for example
            // OFFLINE to BUSY when 2 was saved.
            agentStatusListener?.changeToByServer(AgentStatusEnum.OFFLINE, MChatGlobal.agentStatus)
            if (MChatGlobal.loginInfo == null) {
                // Only ONLINE or BUSY can reach this point, so the login status string is "1" or
                // "2".
                val newStatus =
                    if (MChatGlobal.agentStatus == AgentStatusEnum.ONLINE) AgentStatusEnum.ONLINE.status else AgentStatusEnum.BUSY.status
                // The login runs in a GlobalScope coroutine that this method neither awaits nor
                // keeps, so it is not tied to the fragment's lifetime.
                GlobalScope.async {
                    SystemModel.instance.suspendLogin(newStatus.toString())
                }
            }
        }
    }

    /**
     * 数据初始化
     * */
    private fun initData() {
        // The restored status is reported synchronously here, before the poll is started.
        checkAndLogin()
        // Kept in job, so that onDestroy stops the poll.
        job = SystemHelper.loopForData { oldStatus, newStatus ->
            agentStatusListener?.changeToByServer(oldStatus, newStatus)
        }
    }

    /**
     * 注册点击事件
     * @param agentStatusView 点击的view
     * @param status 点击时对应的客服状态
     * */
    private fun registerClickEvent(agentStatusView: LinearLayoutCompat, status: AgentStatusEnum) {
        agentStatusView.setOnClickListener {
            // Captured at click time and handed to changeStatus together with the status of the
            // clicked row.
            val oldStatus = MChatGlobal.agentStatus
            // Hides this fragment through the parent's child manager; the non-null assertion
            // throws if the fragment has no parent fragment.
            parentFragment!!.childFragmentManager.beginTransaction().hide(this@AgentStatusFragment).commit()
            AgentStatusHelper.changeStatus(oldStatus, status) { oldAgentStatus, newAgentStatus ->
                agentStatusListener?.clickStatus(oldAgentStatus, newAgentStatus)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A click on the root layout that no option row consumes is reported as
        // onClickListViewOutside.
        view!!.findViewById<ConstraintLayout>(R.id.agentStatusFragmentLayout)!!
            .setOnClickListener { agentStatusListener?.onClickListViewOutside() }
        var agentStatusView: LinearLayoutCompat =
            view!!.findViewById(R.id.agentStatusOnline)!!
        registerClickEvent(agentStatusView, AgentStatusEnum.ONLINE)
        agentStatusView = view!!.findViewById(R.id.agentStatusLeave)!!
        // The leave row maps to BUSY.
        registerClickEvent(agentStatusView, AgentStatusEnum.BUSY)
        agentStatusView = view!!.findViewById(R.id.agentStatusOffline)!!
        registerClickEvent(agentStatusView, AgentStatusEnum.OFFLINE)
        // Data restore and polling start only after all three rows are wired.
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.mchat_fragment_agent_status, container, false)
        // The cast requires the layout root to be a ConstraintLayout; any other root throws
        // ClassCastException.
        mainView = view as ConstraintLayout
        return mainView
    }

    override fun onDestroy() {
        // Cancels the poll job started in initData before the base class runs its own teardown.
        job?.cancel()
        super.onDestroy()
    }
}
