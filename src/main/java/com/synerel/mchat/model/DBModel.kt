package com.synerel.mchat.model

import com.synerel.mchat.database.DatabaseOperator

/**
 * 数据库操作基类
 */
open class DBModel {
    /**
     * 统一数据库打开关闭
     * @param business 业务函数
     * @return T 业务执行结果
     */
    fun<T> exec(business: () -> T): T{
        DatabaseOperator.openDB()
        val res = business()
        DatabaseOperator.closeDB()
        return res
    }
}
