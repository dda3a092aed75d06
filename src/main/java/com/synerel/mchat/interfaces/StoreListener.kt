/*
 * Receives the store the user tapped, as a StoreInfo.
 */
package com.synerel.mchat.interfaces

import com.synerel.mchat.data.StoreInfo

interface StoreListener {

    fun onClickStore(storeInfo: StoreInfo)

}
