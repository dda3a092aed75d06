package com.synerel.mchat.data

/**
 * One update: the column values to set and the WHERE clause they apply to.
 */
class UpdateParam {
    var conditions: String? = null
    var data: MutableMap<String, in Any> = HashMap()
}
