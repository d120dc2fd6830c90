/*
 * An EventHubClient fixed to a Kinesis stream built from DefaultStreamConfig and to the SDK
 * prefix. Before each outgoing event, send builds a daily device event. If one exists, it goes
 * through the parent first. The caller's event is sent next whatever the outcome, and only that
 * result is returned. On hub initialization an empty packet goes to shouldFlush.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.syvitia.sdk.eventcollection.internal.DailyDeviceEvent
import com.syvitia.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

class DefaultEventHubClient(
        mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
        triggerManager: UploadingTrigger,
        filters: ArrayList<EventFilter>? = null,
        provider: EventPacketContextProvider,
        ip: String?,
        gameVersionName: String?
) : EventHubClient(mode, AWSDefaultKinesisStream(DefaultStreamConfig()), triggerManager, filters, provider, ip, gameVersionName) {
    override fun getPrefix(): String { return PREFIX_SDK }

    companion object {
        const val TAG = "DefaultEventHubClient"
    }

    override fun send(event: RawEvent, eventEscalation: IGGEventEscalation, importance: IGGEventImportance): Boolean {
        val dailyDeviceEvent = DailyDeviceEvent(IGGSDKFundamental.sharedInstance().getApplication())
        // generate may leave event null, and then no device event is sent on this call.
        dailyDeviceEvent.generate()
        dailyDeviceEvent.event?.let {
            LogUtils.d(TAG, "record device Event")
            val success = super.send(it, dailyDeviceEvent.escalation, dailyDeviceEvent.importance)
            if(success) {
                // update runs only when the parent reports success, so a failed send does not mark
                // the device event as recorded.
                dailyDeviceEvent.update()
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        }

        // A failed device event does not stop or change the result for the caller's event.
        return super.send(event, eventEscalation, importance)
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        shouldFlush(EmptyEventPacket())
    }

    /**
     * The IGG ID and game ID change callbacks here are empty, so such changes cause no action in
     * this client.
     */
    override fun onIGGIdChanged(olderIGGId: String? , newIGGId: String) {

    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {

    }
}
