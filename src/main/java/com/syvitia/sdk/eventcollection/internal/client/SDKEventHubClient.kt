/*
 * SDK-side hub client that prefixes event names with "sdk.". It forwards game id and IGG id
 * changes to the IGGDeviceEvent instance obtained with the application from the shared
 * IGGSDKFundamental. At start-up it asks that instance to send by condition and then consults the
 * upload trigger with an empty packet.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.internal.IGGDeviceEvent
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

internal class SDKEventHubClient(
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    stream: IStreamService? = null,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?
) : EventHubClient(
    mode,
    stream,
    triggerManager,
    filters,
    provider,
    ip,
    gameVersionName
) {
    override fun getPrefix(): String =PREFIX_SDK

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        // The game id change is forwarded only when the application is set; otherwise it is just
        // logged.
        if (IGGSDKFundamental.sharedInstance().application != null) {
            IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().application).onGameIdChanged(olderGameId, newGameId)
        }
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // The device event request comes before the trigger check. The empty packet carries no
        // event but still lets the trigger decide whether to flush.
        IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().application).sendByCondition()
        shouldFlush(EmptyEventPacket())
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.d(TAG, "onIGGIdChanged: $olderIGGId, $newIGGId")
        IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().application).onIGGIdChanged(olderIGGId, newIGGId)
    }

    companion object {
        private const val TAG = "SDKEventHubClient"
    }
}
