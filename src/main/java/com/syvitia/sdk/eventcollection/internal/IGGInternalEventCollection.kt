/*
 * Queues internal SDK events onto the collection executor, and each task hands its event to
 * EventHub's internal client. Clients are looked up when the task runs, not when push is called.
 * push and purgeBuffer do nothing when the internal client is null, while pushWithPlanB then falls
 * back to EventHub's default client. Events with a null or empty name are logged and dropped
 * before any client is used.
 */
package com.syvitia.sdk.eventcollection.internal

import android.text.TextUtils

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.LogUtils

/**
 * IGGLib发送事件
 */
class IGGInternalEventCollection private constructor(){
    companion object {
        const val TAG = "InternalEventCollection"

        /**
         * Get CollectionInstance
         */
        private var instance: IGGInternalEventCollection? = null

        /**
         * Synchronized lazy creation, so concurrent callers share one instance.
         */
        @Synchronized fun sharedInstance(): IGGInternalEventCollection {
            if (instance == null) {
                instance = IGGInternalEventCollection()
            }

            return instance!!
        }
    }

    /**
     * pushWithPlanB拥有b方案，如果事件推送客户端没有初始化，就使用b方案事件推送器。
     */
    fun pushWithPlanB(event: IGGInternalEvent,
        eventEscalation: IGGEventEscalation,
        importance: IGGEventImportance) {
        EventCollectionExcutor.instance().execute {
            if (TextUtils.isEmpty(event.name)) {
                LogUtils.e(TAG, "event name is null.")
                return@execute
            }
            // Example: with internalClient null and defaultClient set, the event goes through the
            // default client; with both null, it only logs an error and the event is lost.
            if (getClient() == null) {
                LogUtils.d(TAG, "sdk client is null.");
                if (getPlanBClient() == null) {
                    LogUtils.e(TAG, "Plan B client is null!!!");
                }
                getPlanBClient()?.send(event, eventEscalation, importance)
            } else {
                getClient()?.send(event, eventEscalation, importance);
            }
        }
    }

    fun push(event: IGGInternalEvent,
        eventEscalation: IGGEventEscalation,
        importance: IGGEventImportance) {
        EventCollectionExcutor.instance().execute {
            if(TextUtils.isEmpty(event.name)) {
                LogUtils.e(TAG, "event name is null.")
                return@execute
            }
            getClient()?.send(event, eventEscalation, importance)
        }
    }

    fun purgeBuffer() {
        EventCollectionExcutor.instance().execute {
            // This runs on the executor, so purgeBuffer returns before the buffer is cleared.
            getClient()?.purgeBuffer()
        }
    }

    private fun getClient() : EventHubClient? {
        return EventHub.sharedInstance().internalClient
    }
    private fun getPlanBClient() : EventHubClient? {
        return EventHub.sharedInstance().defaultClient
    }
}
