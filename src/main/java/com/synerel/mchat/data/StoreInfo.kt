/*
 * One entry of LoginInfo's storeList; each field defaults to empty.
 */
package com.synerel.mchat.data

class StoreInfo {
    var storeId: String = ""
    var storeName: String = ""
    var nickname: String = ""
    var avatarUrl: String = ""
}
