/*
 * Supplies the IGG ID from the session restored by IGGSession.restoreAsCurrent, or null when none
 * is restored, and supplies the game ID from IGGSDKFundamental's shared instance.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * 默认的兼容器
 */
class IGGEventCollectionDefaultCompatProxy : IGGEventCollectionCompatProxy {
    override fun getIGGID(): String? {
        val session = IGGSession.restoreAsCurrent()
        if (session != null) {
            return session.iggId
        }
        return null
    }

    override fun getGameId(): String? {
        val fundamental = IGGSDKFundamental.sharedInstance()
        return fundamental.gameId
    }
}
