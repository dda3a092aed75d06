/*
 * Reports agent status changes made by a user click or by the server, and taps outside the list.
 */
package com.synerel.mchat.interfaces

import com.synerel.mchat.enums.AgentStatusEnum

interface AgentStatusListener {

    fun clickStatus(oldStatus: AgentStatusEnum, newStatus: AgentStatusEnum)

    fun changeToByServer(oldStatus: AgentStatusEnum, newStatus: AgentStatusEnum)

    fun onClickListViewOutside()

}
