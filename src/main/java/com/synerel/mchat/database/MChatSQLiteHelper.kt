/*
 * Wraps one SQLite database file behind SQLiteOpenHelper and creates four tables from Constants
 * the first time the file is created. Most write methods pass their work to exeInTransaction,
 * which returns 1 when the block finishes and 0 when it throws, rolling the whole block back.
 * Reads go through exeDQL or query, which walk a cursor and turn each row into a column-name map
 * via getColumnValue, leaving out NULL cells. Map-shaped input becomes ContentValues through
 * getContentValues. batchInsertOrUpdate calls exeDQL and exeSQL from inside its own transaction,
 * so each exeSQL opens a nested transaction on the same connection.
 */
package com.synerel.mchat.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.synerel.mchat.Constants
import com.synerel.mchat.data.UpdateParam
import com.synerel.mchat.utils.LogUtil

/**
 * 数据库操作的工具类
 */
class MChatSQLiteHelper(context: Context, dataBaseName: String) :
    SQLiteOpenHelper(context, dataBaseName, null, DATABASE_VERSION) {


    /**
     * 在事务中执行内部方法的逻辑
     * @param innerFun 要在事务中执行的语句
     * @return 出现异常返回0，否则返回1
     */
    private fun exeInTransaction(innerFun: (SQLiteDatabase) -> Unit): Int {
        // Every method uses the one connection owned by this helper, so a transaction begun from
        // inside another one is nested in it.
        val db = writableDatabase
        db.beginTransaction()
        try {
            innerFun(db)
            // 只有全部执行成功才提交
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("exeInTransaction error")
            return 0
        } finally {
            // Runs on both paths and commits only when setTransactionSuccessful was reached.
            db.endTransaction()
        }
        return 1
    }


    /**
     * 从指定的cursor和列下标获取数据
     * @param cursor 要获取数据的cursor
     * @param columnIndex 从cursor里面查询的字段下标
     * @return 列下标对应的数据，类型为变量的原始类型
     */
    private fun getColumnValue(cursor: Cursor, columnIndex: Int): Any? {
        // The storage type of each cell picks the Kotlin type returned, so the same column can
        // yield different types in different rows.
        val columnType: Int = cursor.getType(columnIndex)
        return when (columnType) {
            Cursor.FIELD_TYPE_NULL -> {
                null
            }
            Cursor.FIELD_TYPE_BLOB -> {
                cursor.getBlob(columnIndex)
            }
            Cursor.FIELD_TYPE_FLOAT -> {
                cursor.getFloat(columnIndex)
            }
            // INTEGER cells are read as text and parsed: 42 comes back as Int 42, while 3000000000
            // exceeds Int.MAX_VALUE (2147483647) and is kept as a Long.
            Cursor.FIELD_TYPE_INTEGER -> {
                val text: String = cursor.getString(columnIndex)
                val longRes = text.toLong()
                // 防止id过大超过int最大值
                if (longRes > Int.MAX_VALUE) {
                    longRes
                } else {
                    text.toInt()
                }
            }
            Cursor.FIELD_TYPE_STRING -> {
                cursor.getString(columnIndex)
            }
            else -> cursor.getString(columnIndex)
        }
    }

    /**
     * 获取ContentValues对象
     * @param contents 要添加到ContentValues里面的内容。
     * @return content参数添加后的ContentValues对象，不支持的数据类型会被忽略
     */
    private fun getContentValues(contents: Map<String, Any?>): ContentValues {
        val result = ContentValues()
        // Each entry is put according to its runtime type; null values and unlisted types such as
        // byte arrays or lists are logged and left out, so a null in the map never writes NULL to
        // the column.
        contents.forEach { entry: Map.Entry<String, Any?> ->
            when (val value = entry.value) {
                is Long -> result.put(entry.key, value)
                is Int -> result.put(entry.key, value)
                is String -> result.put(entry.key, value.toString())
                is Short -> result.put(entry.key, value)
                is Float -> result.put(entry.key, value)
                is Double -> result.put(entry.key, value)
                is Boolean -> result.put(entry.key, value)
                else -> LogUtil.w("没有找到相应的数据类型, 忽略, key:${entry.key},value:${entry.value}")
            }
        }
        return result
    }

    /**
     * 批量执行语句，传入的内容为执行的语句列表，执行无返回结果的操作
     */
    fun batchExeSQL(sqls: List<String>, params: List<List<*>>?): Int {
        // Statements and parameter lists are paired by index, so params needs at least one list
        // per statement; a shorter list throws IndexOutOfBoundsException, which rolls the batch
        // back and returns 0.
        return exeInTransaction { db: SQLiteDatabase ->
            if (null != params) {
                sqls.forEachIndexed { index, s ->
                    val currentParam: List<*> = params[index]
                    val array = currentParam.toTypedArray()
                    db.execSQL(s, array)
                }
            } else {
                // When params is null, every statement runs as plain SQL with no bound values.
                sqls.forEach {
                    db.execSQL(it)
                }
            }
        }
    }


    /**
     * 批量插入语句，传入的内容为Map,key为字段名字，value为字段内容，一个对象为一条数据
     * 出现异常返回0，否则返回1
     */
    fun batchInsert(tableName: String, data: List<Map<String, Any?>>): Int {
        return exeInTransaction { db: SQLiteDatabase ->
            data.forEach { content: Map<String, Any?> ->
                val contentValues = getContentValues(content)
                // insert reports a failed row by returning -1 instead of throwing, and that value
                // is not checked here, so the other rows are still committed and the method
                // returns 1.
                db.insert(tableName, null, contentValues)
            }
        }
    }

    /**
     * 批量查找记录，如果存在则更新，没有则插入
     * 查询语句，更新语句同时带上参数，语句规则：{"query":{"sql":$sql,"args":[arg1,...]},"insert":{"sql":$sql,"args":[arg1,...]},"update":{"sql":$sql,"args":[arg1,...]}}
     * 参数不符合规则时停止处理后续内容；出现异常返回0，否则返回1
     */
    fun batchInsertOrUpdate(sqlsWithArgs: List<Map<String, Any?>>): Int {
        // The connection argument is ignored because exeDQL and exeSQL fetch the connection
        // themselves.
        return exeInTransaction { _ ->
            sqlsWithArgs.forEach { map: Map<String, Any?> ->
                val query = map["query"]
                val insert = map["insert"]
                val update = map["update"]
                // Each of the three parts must be a HashMap that holds a String under "sql" and a
                // List under "args".
                if (query == null || (query !is HashMap<*, *>)) {
                    LogUtil.e("batchInsertOrUpdate参数不对，$query")
                    // Returning from the lambda counts as a normal finish, not an exception:
                    // entries already handled are committed, the remaining entries are skipped,
                    // and the method still returns 1.
                    return@exeInTransaction
                }
                if (insert == null || (insert !is HashMap<*, *>)) {
                    LogUtil.e("batchInsertOrUpdate参数不对，$insert")
                    return@exeInTransaction
                }
                if (update == null || (update !is HashMap<*, *>)) {
                    LogUtil.e("batchInsertOrUpdate参数不对，$update")
                    return@exeInTransaction
                }
                if (query["sql"] !is String) {
                    LogUtil.w("batchInsertOrUpdate参数不对,${query["sql"]}")
                    return@exeInTransaction
                }
                if (query["args"] !is List<*>) {
                    LogUtil.w("batchInsertOrUpdate参数不对,${query["args"]}")
                    return@exeInTransaction
                }
                if (insert["sql"] !is String) {
                    LogUtil.w("batchInsertOrUpdate参数不对,${insert["sql"]}")
                    return@exeInTransaction
                }
                if (insert["args"] !is List<*>) {
                    LogUtil.w("batchInsertOrUpdate参数不对,${insert["args"]}")
                    return@exeInTransaction
                }
                if (update["sql"] !is String) {
                    LogUtil.w("batchInsertOrUpdate参数不对,${update["sql"]}")
                    return@exeInTransaction
                }
                if (update["args"] !is List<*>) {
                    LogUtil.w("batchInsertOrUpdate参数不对,${update["args"]}")
                    return@exeInTransaction
                }
                // Any returned row counts as an existing match, including a row whose cells were
                // all NULL and which therefore arrives as an empty map.
                val ifExist = this.exeDQL(query["sql"] as String, query["args"] as List<String>, )
                // 单条语句失败时整批失败
                if (ifExist.isEmpty()) {
                    // exeSQL reports failure as 0 instead of throwing; check turns that into an
                    // IllegalStateException so the outer exeInTransaction catches it.
                    check(this.exeSQL(
                        sql = insert["sql"] as String,
                        params = insert["args"] as List<*>?,
                    ) == 1)
                } else {
                    check(this.exeSQL(
                        sql = update["sql"] as String,
                        params = update["args"] as List<*>?,
                    ) == 1)
                }
            }
        }
    }

    /**
     * 批量更新语句，每个UpdateParam对应一条更新
     */
    fun batchUpdate(tableName: String, paramList: List<UpdateParam>): Int {
        // Each conditions string is used as the raw WHERE clause with no bound arguments, so its
        // values must already be written into it; null conditions updates every row.
        return exeInTransaction { db: SQLiteDatabase ->
            paramList.forEach { content: UpdateParam ->
                val contentValues = getContentValues(content.data)
                db.update(tableName, contentValues, content.conditions, arrayOf())
            }
        }

    }


    /**
     * 关闭数据库的操作，返回为成功执行的条数（暂时就1条）
     */
    fun closeDatabase(): Int {
        // Reading writableDatabase opens the connection if it is closed, so close always has a
        // target; the result is 1 whenever no exception escapes.
        val db = writableDatabase
        db.close()
        return 1
    }

    /**
     * 批量创建表，传入的内容为建表语句列表
     */
    fun createTables(sqls: List<String>): Int {
        // Statements run in list order inside one transaction, so a failing CREATE also undoes the
        // tables made earlier in the same call.
        return exeInTransaction { db: SQLiteDatabase ->
            sqls.forEach {
                LogUtil.i("开始创建表$it")
                db.execSQL(it)
            }
        }
    }

    /**
     * 删除表中满足条件的记录，出现异常返回0，否则返回1
     */
    fun delete(tableName: String, conditions: String?): Int {
        return exeInTransaction {
            // Null conditions deletes every row of the table; the count of deleted rows is
            // discarded, and only 1 or 0 is returned.
            it.delete(tableName, conditions, arrayOf())
        }
    }

    /**
     * 批量删除表，出现异常返回0，否则返回1
     * @param tableNameList 被删除的表名列表
     */
    fun dropTables(tableNameList: List<String>): Int {
        return exeInTransaction { db: SQLiteDatabase ->
            tableNameList.forEach {
                LogUtil.i("开始删除表$it")
                // Table names are spliced straight into the statement; IF EXISTS turns a missing
                // table into a no-op, so it does not roll back the batch.
                db.execSQL("DROP TABLE IF EXISTS $it")
            }
        }
    }

    /**
     * 执行DQL语句，返回查询结果列表，每条为字段名到值的映射
     * @param sql SQL语句拼接
     * @param params sql语句里面的参数，挨个用?替代
     */
    fun exeDQL(sql: String, params: List<Any?>?): List<Map<String, Any>> {
        val db: SQLiteDatabase = readableDatabase
        val resultList: MutableList<HashMap<String, Any>> = ArrayList()
        // Every parameter is bound as text via toString, so 5 becomes "5" and a null element
        // becomes the string "null" rather than SQL NULL.
        val paramArray: MutableList<String> = ArrayList()
        if (null != params) {
            if (params.isNotEmpty()) {
                for (i in params.indices) {
                    paramArray.add(params[i].toString())
                }
            }
        }
        val cursor: Cursor = db.rawQuery(sql, paramArray.toTypedArray())
        cursor.use {
            // When moveToFirst is false there are no rows and the list stays empty; otherwise the
            // do-while reads the first row before advancing.
            if (cursor.moveToFirst()) {
                val columnNames = cursor.columnNames
                do {
                    val singleData = HashMap<String, Any>()
                    columnNames.forEachIndexed { columnIndex: Int, columnName: String ->
                        getColumnValue(cursor, columnIndex)?.let { columnValue ->
                            singleData[columnName] = (columnValue) // 空值不放入结果
                        }
                    }
                    // A row whose cells are all NULL is still added, as an empty map.
                    resultList.add(singleData)
                }
                // 查询到下一条
                while (cursor.moveToNext())
            }
        }
        return resultList
    }

    /**
     * 执行无返回结果的单体语句，出现异常返回0，否则返回1
     */
    fun exeSQL(sql: String, params: List<*>?): Int {
        return exeInTransaction {
            // Runs in its own transaction; when called from batchInsertOrUpdate that transaction
            // is nested in the caller's.
            if (params == null) it.execSQL(sql) else it.execSQL(sql, params.toTypedArray())
        }
    }

    /**
     * 插入单体语句，返回为插入结果的id，若失败则为-1
     * @param tableName 数据库表的名字
     * @param data 需要添加的新内容
     * @return 生成的id，若失败则为-1
     */
    fun insert(tableName: String, data: Map<String, Any?>): Long {
        val contentValues = getContentValues(data)
        val db = writableDatabase
        // Runs outside any transaction, so the row is committed at once; an id above 0 counts as
        // success, and -1 means the insert failed without throwing.
        val id = db.insert(tableName, null, contentValues)
        val prefix = if (id > 0) "插入成功：id:" else "插入失败,结果:"
        LogUtil.i("$prefix$id,tableName:$tableName,$data")
        return id
    }

    /**
     * Called only when the database file is first created, before the first read or write
     * connection is handed out; the four tables are created in this order.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(Constants.SQL_CREATE_TABLE_SESSION_HISTORY)
        db.execSQL(Constants.SQL_CREATE_TABLE_MESSAGE_LOG)
        db.execSQL(Constants.SQL_CREATE_TABLE_STORE)
        db.execSQL(Constants.SQL_CREATE_TABLE_MEMBER_INFO)
    }

    /**
     * Never reached while DATABASE_VERSION stays 1; raising the version without adding code here
     * leaves existing tables as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 暂时无版本更新，不写方法
    }


    /**
     * 获取可写的数据库连接
     */
    fun openDatabase(): SQLiteDatabase {
        return writableDatabase
    }


    /**
     * 实现简单查询语句，columns为以.分隔的字段名，为空时查询所有字段，
     * conditions为where子句，参数需直接拼写在其中，字符串值需用单引号括起来
     */
    fun query(tableName: String, columns: String?, conditions: String?): List<Map<String, Any>> {
        val resultList: MutableList<HashMap<String, Any>> = ArrayList()
        val db: SQLiteDatabase = readableDatabase
        // Column names are separated by '.': "id.name." becomes ["id", "name"] once the trailing
        // empty piece is dropped, while null or blank columns select every column.
        val columnsArray = if (columns.isNullOrBlank()) null else columns.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()

        // conditions is passed as the raw WHERE clause with an empty argument array, so no ?
        // placeholder can be bound.
        val cursor: Cursor = db.query(
            tableName,
            columnsArray, // 需要查询的字段们
            conditions, // 查询条件，即where子句
            arrayOf(),
            null, // group by语句，null为不分组
            null, // having语句
            null, // order by语句
            null // limit语句，null为不限制
        )
        cursor.use {
            if (cursor.moveToFirst()) {
                val columnNames = cursor.columnNames
                do {
                    val singleData = HashMap<String, Any>()
                    columnNames.forEachIndexed { columnIndex, columnName ->
                        getColumnValue(cursor, columnIndex)?.let { columnValue ->
                            singleData[columnName] = columnValue
                        }
                        // Logs the stored value of every cell; a NULL cell stored nothing, so null
                        // is logged.
                        LogUtil.i("cursor.getString:${singleData[columnName]}")
                    }
                    resultList.add(singleData)
                } while (cursor.moveToNext())
            }
        }
        return resultList
    }


    /*将数据更新到指定表，参数代表：
     *    1. table 表名
     *    2. values 修改的数据
     *    3. whereClause 更新的数据属于满足某个where条件
     *    4. whereArgs  args 如果仅仅是<key>=?格式的，则将key-value添加到数组即可
     */
    fun update(tableName: String, updateParam: UpdateParam): Int {
        val contentValues = getContentValues(updateParam.data)
        val db = writableDatabase
        // Returns the number of affected rows from SQLiteDatabase.update, unlike the batch methods
        // that return 1 or 0; there is no transaction wrapper here, so exceptions reach the
        // caller.
        return db.update(tableName, contentValues, updateParam.conditions, arrayOf())
    }

    companion object {
        /**
         * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade for existing
         * database files.
         */
        private const val DATABASE_VERSION = 1
    }

}
