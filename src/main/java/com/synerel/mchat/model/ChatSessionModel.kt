package com.synerel.mchat.model

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.data.ChatSession
import com.synerel.mchat.data.UpdateParam
import com.synerel.mchat.database.DatabaseOperator
import com.synerel.mchat.http.OkGoHttp
import com.synerel.mchat.utils.GsonUtil
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.SharedPreferencesUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject
import java.util.Date

/**
 * 会话数据类
 * 负责会话数据的存储和访问
 */
class ChatSessionModel private constructor() {
    val db:DB = DB()
    val http:Http = Http()

    /**
     * 会话数据库操作类
     */
    inner class DB : DBModel(){
        /**
         * 异步保存会话数据
         * @param sessions 待保存的会话数据
         * @return 异步执行结果
         */
        fun asyncSave(sessions:List<ChatSession>):Deferred<Unit> = GlobalScope.async{
            if (sessions.isEmpty()) {
                CompletableDeferred(Unit)
                return@async
            }
            sessions.forEach {
                val storeId:String = it.storeId
                val memberId:String = it.memberId
                val lastSendTime:Long = it.lastSendTime
                val args: ArrayList<String> = ArrayList()
                args.add(storeId)
                args.add(memberId)
                val list: List<Map<String, Any>> = DatabaseOperator.execDQL("select * from $tableName where store_id=? and agent_id='${MChatGlobal.uaAccountNum}' and member_id=? and is_deleted != 1 ", args)
                if (list.isEmpty()) {
                    val map: HashMap<String, Any> = changeDataFieldToDBColumn(it)
                    map["agent_id"] = MChatGlobal.loginInfo?.uaAccountNum?:""
                    map["update_time"] = Date().time
                    DatabaseOperator.insertData(tableName, map)
                } else {
                    val updateParam = UpdateParam()
                    // 单引号转义，防止拼接的条件被篡改
                    updateParam.conditions = ("store_id='" + storeId.replace("'", "''")
                            + "' and agent_id='" + MChatGlobal.uaAccountNum + "' and member_id='" + memberId.replace("'", "''")
                            + "' and last_sendTime" + " < " + lastSendTime)
                    val map: HashMap<String, Any> = changeDataFieldToDBColumn(it)
                    map.remove("store_id")
                    map.remove("member_id")
                    map["update_time"] = Date().time
                    updateParam.data = map
                    DatabaseOperator.updateData(tableName, updateParam)
                }
            }
        }

        /**
         * 获取未读会话详情
         * @return 异步执行结果
         */
        suspend fun suspendUnread():ArrayList<ChatSession>{
            // 只取当前客服的会话
            val list:List<Map<String, Any>> = DatabaseOperator.execDQL("select * from $tableName where is_deleted!=1 and chat_unreadCount>0 and agent_id=?", listOf(MChatGlobal.uaAccountNum))
            val resultList = ArrayList<ChatSession>()
            for(item in list){
                resultList.add(changeDBColumnToData(item))
            }
            return resultList
        }

        /**
         * 将数据库数据映射为实体类
         * @param map 数据库数据
         * @return ChatSession 实体数据
         */
        private fun changeDBColumnToData(map:Map<String, Any?>):ChatSession{
            val chatSession = ChatSession()
            chatSession.storeId = map["store_id"] as String
            chatSession.memberId = map["member_id"] as String
            if (null != map["type"]) {
                chatSession.type = map["type"] as String
            }
            chatSession.unreadCount = map["chat_unreadCount"] as Int
            if(map["last_sendTime"] is Int) {
                chatSession.lastSendTime = (map["last_sendTime"] as Int).toLong()
            }else if(map["last_sendTime"] is Long){
                chatSession.lastSendTime = map["last_sendTime"] as Long
            }
            if (null != map["sender_type"]) {
                chatSession.senderType = map["sender_type"] as String
            }
            if (null != map["last_chatMsg"]) {
                chatSession.lastChatMsg = map["last_chatMsg"] as String
            }
            if (null != map["should_readType"]) {
                chatSession.shouldReadType = map["should_readType"] as String
            }
            return chatSession
        }
        /**
         * 将实体类映射为数据库数据
         * @param chatSession 实体类
         * @return HashMap 数据库数据
         */
        fun changeDataFieldToDBColumn(chatSession: ChatSession): HashMap<String,Any> {
            val map: HashMap<String,Any> = HashMap()
            map["store_id"] = chatSession.storeId
            map["member_id"] = chatSession.memberId
            map["type"] = chatSession.type
            map["chat_unreadCount"] = chatSession.unreadCount
            map["last_sendTime"] = chatSession.lastSendTime
            map["sender_type"] = chatSession.senderType
            map["last_chatMsg"] = chatSession.lastChatMsg
            map["should_readType"] = chatSession.shouldReadType
            return map
        }
    }

    /**
     * 网络请求操作类
     */
    inner class Http  {
        /**
         * 会话数据加载操作
         * 此函数为挂起函数，可通过异步定义后使用
         */
        suspend fun suspendLoad(){
            if(!MChatGlobal.canRequestData()){
                return
            }
            val storeIds = StoresModel.instance.db.loadStoreIds()
            val params: HashMap<String, String> = HashMap()
            params["storeIds"] = storeIds
            params["agentLastSendTime"] = SharedPreferencesUtil.instance.getLong("agentLastSendTime").toString()
            params["agentLastReadTime"] = SharedPreferencesUtil.instance.getLong("agentLastReadTime").toString()
            params["agentLastUnReadId"] = SharedPreferencesUtil.instance.getLong("agentLastUnReadId").toString()
            params["agentLastReadId"] = SharedPreferencesUtil.instance.getLong("agentLastReadId").toString()
            val res = OkGoHttp.suspendGet("https://api.example/chatsession/syncSession.do",params)
            parseAndSave(res)
        }

        /**
         * 数据保存实现
         * 将会话数据保存到本地
         * @param body 会话数据
         * @return 会话同步状态
         */
        private fun parseAndSave(body:String?):String{
            body?.let {
                if("" != it && MChatGlobal.canRequestData()){
                    //1.解析获取到的数据
                    var json:JSONObject? = null
                    try{
                        json = JSONObject(body)
                    }catch (e:Exception){
                        LogUtil.e("格式化出错,$it")
                    }
                    if(null == json){
                        return "SYNCFAIL"
                    }

                    val syncStatus:String = json.getString("syncStatus")
                    val agentLastSendTime = json.optLong("agentLastSendTime",0L)
                    val agentLastReadTime = json.optLong("agentLastReadTime",0L)
                    val agentLastUnReadId = json.optLong("agentLastUnReadId",0L)
                    val agentLastReadId = json.optLong("agentLastReadId",0L)
                    //2.保存agentLastSendTime,agentLastReadTime,agentLastUnReadId,agentLastReadId
                    SharedPreferencesUtil.instance.putLong("agentLastSendTime",agentLastSendTime)
                    SharedPreferencesUtil.instance.putLong("agentLastReadTime",agentLastReadTime)
                    SharedPreferencesUtil.instance.putLong("agentLastUnReadId",agentLastUnReadId)
                    SharedPreferencesUtil.instance.putLong("agentLastReadId",agentLastReadId)
                    //3.保存会话数据
                    val sessions = GsonUtil.parseJson2List(json.getString("sessions"),ChatSession::class.java)
                    db.asyncSave(sessions)
                    return syncStatus
                }
            }
            return "SYNCFAIL"
        }
    }
    companion object {
        const val tableName: String= "t_session_history"
        val instance: ChatSessionModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ChatSessionModel() }
    }
}
