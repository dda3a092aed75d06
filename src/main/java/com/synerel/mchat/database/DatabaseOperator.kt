/*
 * Routes database calls to MChatSQLiteHelper instances, one per database name, held in a map
 * inside a singleton. Every data method first calls checkDbExist, which builds and opens a helper
 * on first use, then forwards the call to that helper. Overloads without a dbName act on the
 * database named "mchat" and return the helper's result. Overloads with a dbName act on the named
 * database and return nothing.
 */
package com.synerel.mchat.database

import com.synerel.mchat.MChatManager
import com.synerel.mchat.data.UpdateParam
import com.synerel.mchat.utils.LogUtil
import java.util.Arrays

object DatabaseOperator {

    /**
     * Keyed by database name. Only the openDB methods add entries and nothing removes them, so
     * closeDB leaves the entry in place.
     */
    private val databaseMap = HashMap<String, MChatSQLiteHelper>()

    // Opens the database if it has not been opened yet
    private fun checkDbExist(dbName: String) {
        if (databaseMap[dbName] == null) {
            LogUtil.e("没有找到相应的数据库${dbName}")
            openDB(dbName)
        }
    }

    /**
     * Shorthand for the default "mchat" database, which every overload without a dbName uses.
     */
    private fun checkDbExist() {
        checkDbExist("mchat")
    }

    /**
     * Reuses the cached helper when there is one and calls openDatabase on every call, even if the
     * database is already open. Unlike openDB(), it lets exceptions from openDatabase reach the
     * caller. MChatManager must hold an application, otherwise the !! throws.
     */
    fun openDB(dbName: String) {
        var dbManager = databaseMap[dbName]
        if (dbManager == null) {
            dbManager = MChatSQLiteHelper(MChatManager.getApplication()!!.applicationContext, dbName)
        }
        databaseMap[dbName] = dbManager
        dbManager.openDatabase()
    }

    /**
     * Does nothing when the name was never opened. Because the map entry stays, a later
     * checkDbExist will not reopen this database.
     */
    fun closeDB(dbName: String) {
        val dbManager = databaseMap[dbName]
        dbManager?.closeDatabase()
    }

    /**
     * Does the same work as openDB(dbName) for "mchat", but returns 1 on success and 0 after
     * logging a caught exception's stack trace. A missing application still throws, because the
     * helper is built outside the try.
     */
    fun openDB(): Int {
        var dbManager = databaseMap["mchat"]
        if (dbManager == null) {
            dbManager = MChatSQLiteHelper(MChatManager.getApplication()!!.applicationContext, "mchat")
        }
        databaseMap["mchat"] = dbManager
        return try {
            dbManager.openDatabase()
            1
        } catch (e: Exception) {
            LogUtil.e(Arrays.toString(e.stackTrace))
            0
        }
    }

    /**
     * Also returns 1 when "mchat" was never opened, since the safe call then skips closing.
     */
    fun closeDB(): Int {
        return try {
            val dbManager = databaseMap["mchat"]
            dbManager?.closeDatabase()
            1
        } catch (e: Exception) {
            LogUtil.e(Arrays.toString(e.stackTrace))
            0
        }
    }

    fun execDQL(sql: String, params: List<Any?>?): List<Map<String, Any>> {
        // The !! depends on checkDbExist having stored the "mchat" helper. openDB puts the helper
        // in the map before opening it, so an entry exists whenever checkDbExist returns normally.
        checkDbExist()
        return databaseMap["mchat"]!!.exeDQL(sql, params)
    }

    fun execDML(sql: String, params: List<Any?>?): Int {
        checkDbExist()
        return databaseMap["mchat"]!!.exeSQL(sql, params)
    }

    fun batchExecDML(sqls: List<String>, params: List<List<Any?>>?): Int {
        checkDbExist()
        return databaseMap["mchat"]!!.batchExeSQL(sqls, params)
    }

    fun createTables(dbName: String, sqls: List<String>) {
        // A safe call is used here instead of !!, so a missing entry skips the work silently. The
        // helper's return value is discarded, unlike in the "mchat" overload.
        checkDbExist(dbName)
        databaseMap[dbName]?.createTables(sqls)
    }

    fun dropTables(dbName: String, tableNames: List<String>) {
        checkDbExist(dbName)
        databaseMap[dbName]?.dropTables(tableNames);
    }

    fun batInsertData(dbName: String, tableName: String, data: List<Map<String, Any?>>) {
        checkDbExist(dbName)
        databaseMap[dbName]?.batchInsert(tableName,data)
    }

    fun insertData(dbName: String,tableName: String,data: Map<String, Any?>){
        checkDbExist(dbName)
        databaseMap[dbName]?.insert(tableName,data)
    }

    fun queryData(dbName: String,tableName: String,columns: String?,conditions: String?){
        checkDbExist(dbName)
        databaseMap[dbName]?.query(tableName,columns,conditions)
    }

    fun updateData(dbName: String,tableName: String,data: UpdateParam){
        checkDbExist(dbName)
        databaseMap[dbName]?.update(tableName,data)
    }

    fun batUpdateData(dbName: String,tableName: String,data: List<UpdateParam>){
        checkDbExist(dbName)
        databaseMap[dbName]?.batchUpdate(tableName,data)
    }

    fun deleteData(dbName: String,tableName: String,conditions: String?){
        checkDbExist(dbName)
        databaseMap[dbName]?.delete(tableName,conditions)
    }

    fun createTables(sqls: List<String>):Int {
        checkDbExist()
        return databaseMap["mchat"]!!.createTables(sqls)
    }

    fun dropTables(tableNames: List<String>):Int {
        checkDbExist()
        return databaseMap["mchat"]!!.dropTables(tableNames)
    }

    fun batInsertData(tableName: String,data: List<Map<String, Any?>>):Int {
        checkDbExist()
        return databaseMap["mchat"]!!.batchInsert(tableName,data)
    }

    fun batInsertOrUpdate(sqlsWithArgs:List<Map<String,Any?>>):Int {
        checkDbExist()
        return databaseMap["mchat"]!!.batchInsertOrUpdate(sqlsWithArgs)
    }

    fun insertData(tableName: String,data: Map<String, Any?>):Long{
        checkDbExist()
        return databaseMap["mchat"]!!.insert(tableName,data)
    }

    fun queryData(tableName: String,columns: String?,conditions: String?):List<Map<String, Any>>{
        checkDbExist()
        return databaseMap["mchat"]!!.query(tableName,columns,conditions)
    }

    fun updateData(tableName: String,data: UpdateParam):Int{
        checkDbExist()
        return databaseMap["mchat"]!!.update(tableName,data)
    }

    fun batUpdateData(tableName: String,data: List<UpdateParam>):Int{
        checkDbExist()
        return databaseMap["mchat"]!!.batchUpdate(tableName,data)
    }

    /**
     * The conditions string goes to the helper's delete unchanged, so the helper decides what a
     * null value means.
     */
    fun deleteData(tableName: String,conditions: String?):Int{
        checkDbExist()
        return databaseMap["mchat"]!!.delete(tableName,conditions)
    }
}
