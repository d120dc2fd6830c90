/*
 * Supplies the IGG ID and the game id for event collection; either may be null.
 */
package com.syvitia.sdk.eventcollection

/**
 * 事件收集所需的身份信息来源
 */
interface IGGEventCollectionCompatProxy {
    fun getIGGID(): String?

    fun getGameId(): String?
}
