/*
 * Keeps a local table of stores in sync with a given list and reads the current agent's stores
 * back through an in-memory cache. Callers use the single lazily created instance and its db
 * member. asyncMerge first marks every row of the current account as deleted, then updates or
 * inserts each given store. loadStores reads the rows that are not deleted and keeps a non-empty
 * result in the shared cache until init empties it.
 */
package com.synerel.mchat.model

import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.data.StoreInfo
import com.synerel.mchat.data.UpdateParam
import com.synerel.mchat.database.DatabaseOperator
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.util.Date

class StoresModel {

    private constructor()

    companion object {

        // The synchronized lazy initializer builds only one instance, even if two threads touch it
        // first at the same time.
        val instance: StoresModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { StoresModel() }

        const val tableName: String = "t_store"

        // There is one map per process, shared by every caller. The only key used here is
        // "stores".
        private val cache = HashMap<String, Any>()
    }

    val db: DB = DB()


    /**
     * Clearing the cache makes the next loadStores call read the table again.
     */
    fun init() {
        cache.clear()
    }


    class DB : DBModel() {

        /**
         * The returned Deferred completes once every write has run. A null list completes it
         * without touching the table.
         */
        fun asyncMerge(stores: List<StoreInfo>?): Deferred<Unit> {
            return GlobalScope.async {
                if (stores == null) {
                    CompletableDeferred(Unit)
                    return@async
                }
                val agentId = MChatGlobal.uaAccountNum
                val agentIdLiteral = sqlLiteral(agentId)
                // 更新所有负责店铺的为“已删除”
                val param = UpdateParam()
                // This soft delete runs before the loop, so any store missing from the list stays
                // deleted. A store in the list is undeleted only when it takes the update branch
                // below.
                param.data = hashMapOf("is_deleted" to 1)
                param.conditions = "account_id='${sqlLiteral(MChatGlobal.userId)}'"
                DatabaseOperator.updateData(tableName, param)
                for(store in stores) {
                    // Quotes are doubled so the store id stays a single SQL literal
                    val storeId = store.storeId.replace("'", "''")
                    // A row counts as existing when both its store_id and its agent_id match.
                    val list = DatabaseOperator.execDQL("select store_id from $tableName where store_id='$storeId' and agent_id='$agentIdLiteral'", null)
                    if(list.isNotEmpty()) {
                        val param = UpdateParam()
                        param.data = HashMap()
                        param.data["store_name"] = store.storeName
                        param.data["agent_nickname"] = store.nickname
                        param.data["agent_avatar_url"] = store.avatarUrl
                        param.data["is_deleted"] = 0
                        // The value is milliseconds since the epoch.
                        param.data["update_time"] = Date().time
                        param.conditions = "store_id='$storeId' and agent_id='$agentIdLiteral'"
                        DatabaseOperator.updateData(tableName, param)
                    } else {
                        val map = HashMap<String, Any?>()
                        map["store_id"] = store.storeId
                        map["store_name"] = store.storeName
                        map["agent_id"] = agentId
                        map["agent_nickname"] = store.nickname
                        map["agent_avatar_url"] = store.avatarUrl
                        map["account_id"] = MChatGlobal.userId
                        map["update_time"] = Date().time
                        map["create_time"] = Date().time
                        DatabaseOperator.insertData(tableName, map)
                    }
                }
            }

        }

        suspend fun loadStoreIds(): String {
            val stores = loadStores()
            // Blank ids are dropped and the rest joined with the default ", " separator. For
            // example, ids "a", "" and "b" give "a, b".
            return stores.map { it.storeId }.filter { it.isNotBlank() }.joinToString()
        }

        suspend fun loadStores(): ArrayList<StoreInfo> {
            if(cache["stores"] != null)
                // A cache hit returns the same list object, so a caller that changes it also
                // changes the cache.
                return cache["stores"] as ArrayList<StoreInfo>

            val list = DatabaseOperator.execDQL("select * from $tableName where agent_id='${sqlLiteral(MChatGlobal.uaAccountNum)}' and is_deleted != 1", null)
            val results = ArrayList<StoreInfo>()
            list.forEach {
                val store = StoreInfo()
                store.storeName = it["store_name"] as String
                store.avatarUrl = (it["agent_avatar_url"] ?: "") as String
                store.nickname = (it["agent_nickname"] ?: "") as String
                store.storeId = it["store_id"] as String
                results.add(store)
            }
            // An empty result is not cached, so each call queries the table again until some
            // stores exist.
            if(results.isNotEmpty())
                cache["stores"] = results
            return results
        }

        // Quotes are doubled so the value stays a single SQL literal
        private fun sqlLiteral(value: Any?): String {
            // For example, O'Brien becomes O''Brien. A null value becomes the text null.
            return value.toString().replace("'", "''")
        }
    }


}
