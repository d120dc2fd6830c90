/*
 * Gathers and routes analytics events to a game stream and an SDK stream, each with its own event
 * hub client. On creation it opens local storage, restores the last IGG id and builds a default
 * client that only flushes. When a primary app config notification arrives, its metadata is
 * stored, the client IP is kept and initialize() rebuilds the limit configs and both stream
 * clients from the stored metadata. Game id and IGG id changes, client init and buffer purges run
 * on the shared collection executor, so they run after the caller returns. The limit configs and
 * mode must be set before clients are created, because each client receives them at construction.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.bean.IGGPrimaryAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.AWSGameKinesisStream
import com.syvitia.sdk.eventcollection.internal.AWSSDKKinesisStream
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.DeviceEventTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushingCycleTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.VolumeTrigger
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.sdk.notification.IGGNotification
import com.syvitia.sdk.notification.IGGNotificationCenter
import com.syvitia.sdk.utils.modules.Module
import com.syvitia.sdk.utils.modules.PathModule
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

/**
 * Lazily created singleton that the module framework drives through its lifecycle callbacks and
 * that receives app config notifications as an observer.
 */
class EventHub() : IGGNotificationCenter.Observer, Module {


    companion object {
        private const val KEY_CONFIG = "config"
        private const val KEY_IGG_ID = "igg_id"

        private const val TAG = "EventHub"
        /**
         * Guarded by the synchronized sharedInstance(), so concurrent first calls create only one
         * hub.
         */
        private var instance: EventHub? = null

        @Synchronized
        fun sharedInstance(): EventHub {
            if (instance == null) {
                instance = EventHub()
            }
            return instance ?: throw NullPointerException()
        }
    }

    /**
     * Captured by each client when it is built, so a later change only affects clients created
     * afterwards.
     */
    private var mode = EventCollectionConfig.Mode.Normal
    /**
     * Stays null until the first app config notification, so clients built before then receive a
     * null IP.
     */
    private var ip: String? = null
    private var gameVersionName = ""

    /**
     * Per-stream limits rebuilt from the stored config by setEventCollectionConfig(); null means
     * the triggers and filters get no limit config.
     */
    var sdkEventLimitConfig: EventLimitConfig? = null
    var gameEventLimitConfig: EventLimitConfig? = null
    /**
     * Limits tied to a set of IGG ids; every game and SDK trigger and filter receives it alongside
     * the per-stream config.
     */
    var iggIdEventLimitConfig: EventLimitWithIGGIDConfig? = null

    /**
     * Last known IGG id, persisted under KEY_IGG_ID so it survives restarts and can be passed to
     * clients as the previous id.
     */
    private var IGGId: String? = null
    private var gameId: String? = null

    private var proxy: IGGEventCollectionCompatProxy =
        IGGEventCollectionDefaultCompatProxy()

    /**
     * Null until onCreate() gets a non-null context; until then getData() returns null and
     * writeData() and the IGG id write are skipped.
     */
    private var localStorage: LocalStorage? = null

    var gameClient: EventHubClient? = null
        private set
    var internalClient: EventHubClient? = null
        private set
    var defaultClient: EventHubClient? = null
        private set


    /**
     * Restores defaults before a new config is applied, including dropping the default client, so
     * only the clients built afterwards stay referenced.
     */
    fun reset() {
        mode = EventCollectionConfig.Mode.Normal

        sdkEventLimitConfig = null
        gameEventLimitConfig = null
        iggIdEventLimitConfig = null

        gameClient = null
        internalClient = null
        defaultClient = null
    }

    fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
    }


    override fun onCreate(context: Context?) {
        LogUtils.i(TAG, "onCreate")
        // The observer is registered even when the context is null, so a later notification can
        // still call initialize(), which then finds no stored config.
        IGGNotificationCenter.sharedInstance()
            .addObserver("primary_app_config_notification", this)
        context?.run {
            localStorage = LocalStorage(this, "event_collection.profile")
            IGGId = localStorage?.readString(KEY_IGG_ID)

            gameVersionName = DeviceUtil.getAppVersionName(this)

            // The default client only has a flush trigger, unlike the game and SDK clients, which
            // also get device, volume and cycle triggers.
            val triggers = UploadingTrigger().apply {
                addTrigger(FlushTrigger())
            }
            defaultClient =
                DefaultEventHubClient(
                    triggerManager = triggers,
                    provider = EventPacketContextProvider(proxy),
                    ip = "",
                    gameVersionName = gameVersionName
                ).apply {
                    onEventHubInit()
                }
        }
    }

    override fun onInitSDKFinish() {

    }

    override fun onDestroy() {
        IGGNotificationCenter.sharedInstance()
            .removeObserver("primary_app_config_notification", this)
    }

    override fun processAsync() {

    }

    override fun onNotification(notification: IGGNotification?) {
        LogUtils.i(TAG, "onNotification")
        notification?.run {
            // The notification payload is cast directly, so any other object type on this channel
            // throws a ClassCastException.
            processAppConfig(`object` as IGGPrimaryAppConfig)
        }
    }

    private fun processAppConfig(primaryConfig: IGGPrimaryAppConfig) {
        // The metadata is stored before initialize() runs, because initialize() reads the config
        // back from storage, not from this object.
        writeData(primaryConfig.metaData)
        ip = primaryConfig.clientIP
        initialize()
    }

    @Synchronized
    fun initialize() {
        LogUtils.i(TAG, "initialize")

        // A null result skips the whole rebuild and leaves any existing clients in place.
        val awsConfig = generateConfig()

        awsConfig?.run {
            val gameStream =
                AWSGameKinesisStream(generateGameStreamConfig())

            val sdkStream = AWSSDKKinesisStream(generateSdkStreamConfig())

            // The limits are applied only for non-empty stored data; with no limits, clients are
            // still created, using the current mode and limit fields.
            getData()?.takeIf { !TextUtils.isEmpty(it) }?.also {
                reset()
                setEventCollectionConfig(EventCollectionConfig.create(it, gameVersionName))
            }

            // These run after setEventCollectionConfig(), so each new client gets the fresh mode,
            // limits and IP.
            gameClient(gameStream)
            internalClient(sdkStream)


            LogUtils.d(TAG, "EventHub flush at initialization.")
            // Client init is posted to the executor, so any flush work it starts runs off the
            // caller's thread.
            EventCollectionExcutor.instance().execute {
                gameClient?.onEventHubInit()
                internalClient?.onEventHubInit()
            }
        }


        // Reached when no config is stored yet or verification in generateConfig() rejected it.
        awsConfig ?: run {
            LogUtils.e(TAG, "AWSKinesisStreamConfig is null, Appconfig loaded?")
        }
    }

    /**
     * Returns null when storage is missing, no config is stored, or verification against the app
     * version name fails; otherwise builds the stream config from the same stored string.
     */
    fun generateConfig(): AWSKinesisStreamConfig? {
        synchronized(this) {
            getData()?.run {
                if (!AWSKinesisStreamConfig.verifyEventCollection(this, gameVersionName)) {
                    return null
                }
                return AWSKinesisStreamConfig.create(this)
            } ?: return null
        }
    }

    @Synchronized
    fun gameClient(streamService: IStreamService): EventHubClient {
        // Each call builds a new client and replaces gameClient, so any previous instance is no
        // longer referenced by the hub.
        return createEventHubClient(
            streamService,
            EventHubClientType.GAME,
            PathModule.getInstance().cacheRootDir.plus("/EventCollection/game/KinesisRecorder"),
            gameEventLimitConfig
        ).also {
            gameClient = it
        }
    }


    @Synchronized
    fun internalClient(streamService: IStreamService): EventHubClient {
        // Same as gameClient(), but it uses the SDK cache directory and sdkEventLimitConfig, so
        // the two streams keep separate on-disk records.
        return createEventHubClient(
            streamService,
            EventHubClientType.SDK,
            PathModule.getInstance().cacheRootDir.plus("/EventCollection/sdk/KinesisRecorder"),
            sdkEventLimitConfig
        ).also {
            internalClient = it
        }
    }

    override fun onGameIdChange(originalGameId: String?, newGameId: String?) {
        LogUtils.i(TAG, "onGameIdChanged:$newGameId, current gameId:$gameId")
        // Runs on the executor, so the gameId read and write are ordered with other posted client
        // work rather than with the caller.
        EventCollectionExcutor.instance().execute {
            gameId?.also {
                // Clients are notified only when a previous id exists and the new id is non-null
                // and different; for example, null to "7" just records "7", while "7" to "8"
                // passes ("7", "8").
                if (!newGameId.equals(it) && newGameId != null) {
                    gameClient?.onGameIdChanged(it, newGameId)
                    internalClient?.onGameIdChanged(it, newGameId)
                }
            }
            // Updated unconditionally, so a null new id clears the stored game id.
            gameId = newGameId
        }
    }

    override fun onIGGIdChange(originalIGGId: String?, newIGGId: String?) {
        LogUtils.i(TAG, "onIGGIdChanged:$newIGGId, current iggid:$IGGId")
        EventCollectionExcutor.instance().execute {
            // The previous id may be null: from null to "A", the clients receive (null, "A") and
            // "A" is persisted; if both ids are null, equals() is true and nothing happens.
            IGGId.let {
                if (!newIGGId.equals(it)) {
                    newIGGId?.run {
                        gameClient?.onIGGIdChanged(it, this)
                        internalClient?.onIGGIdChanged(it, this)
                    }
                    // This write happens for any changed id, including a change to null, while the
                    // clients are told only about non-null new ids.
                    localStorage?.writeString(KEY_IGG_ID, newIGGId)
                }
            }
            IGGId = newIGGId
        }
    }

    private fun createEventHubClient(
        streamService: IStreamService,
        type: EventHubClientType,
        cacheDir: String,
        eventLimitConfig: EventLimitConfig?
    ): EventHubClient {

        // The game and SDK clients combine three triggers: device events, a volume limit on the
        // cache directory, and a periodic flush cycle, each reading the same pair of limit
        // configs.
        val trigger = UploadingTrigger().apply {
            //device event
            addTrigger(DeviceEventTrigger())
            //capcity limit trigger
            addTrigger(
                VolumeTrigger(
                    IGGSDKFundamental.sharedInstance().application,
                    type,
                    cacheDir,
                    proxy,
                    eventLimitConfig,
                    iggIdEventLimitConfig
                )
            )

            //periodic trigger
            addTrigger(
                FlushingCycleTrigger(
                    IGGSDKFundamental.sharedInstance().application,
                    type,
                    proxy,
                    eventLimitConfig,
                    iggIdEventLimitConfig
                )
            )
        }

        // Events pass a level filter and a name filter, and both are built from the same
        // per-stream and IGG id limits.
        val filters = arrayListOf<EventFilter>(
            EventLevelFilter(
                proxy,
                eventLimitConfig,
                iggIdEventLimitConfig
            ),
            EventNameFilter(
                proxy,
                eventLimitConfig,
                iggIdEventLimitConfig
            )
        )

        val packetContextProvider = EventPacketContextProvider(proxy)

        // Any type other than GAME produces an SDK client, since only two types are passed by this
        // class.
        return if (EventHubClientType.GAME == type) {
            GameEventHubClient(
                mode,
                streamService,
                trigger,
                filters,
                packetContextProvider,
                ip,
                gameVersionName
            )
        } else {
            SDKEventHubClient(
                mode,
                streamService,
                trigger,
                filters,
                packetContextProvider,
                ip,
                gameVersionName
            )
        }
    }


    protected fun setEventCollectionConfig(eventCollectionConfig: EventCollectionConfig?) {
        // A null config leaves the mode and all limits unchanged, including the values just
        // cleared by reset().
        if (eventCollectionConfig == null) {
            return
        }
        mode = eventCollectionConfig.mode

        sdkEventLimitConfig = EventLimitConfig("sdk").apply {
            maxRecordCount = eventCollectionConfig.sdkMaxRecordCount
            maxCacheSize = eventCollectionConfig.sdkMaxCacheSize
            sendInterval = eventCollectionConfig.sdkSendInterval
            eventLevel = eventCollectionConfig.sdkEventLevel
            eventNameFilters = eventCollectionConfig.sdkEventNameFilters
        }

        gameEventLimitConfig = EventLimitConfig("game").apply {
            maxRecordCount = eventCollectionConfig.gameMaxRecordCount
            maxCacheSize = eventCollectionConfig.gameMaxCacheSize
            sendInterval = eventCollectionConfig.gameSendInterval
            eventLevel = eventCollectionConfig.gameEventLevel
            eventNameFilters = eventCollectionConfig.gameEventNameFilters
        }

        // Unlike the per-stream configs, this also carries the IGG id list that the limits apply
        // to.
        iggIdEventLimitConfig = EventLimitWithIGGIDConfig("IGGID").apply {
            maxRecordCount = eventCollectionConfig.currentIGGIDMaxRecordCount
            maxCacheSize = eventCollectionConfig.currentIGGIDMaxCacheSize
            sendInterval = eventCollectionConfig.currentIGGIDSendInterval
            eventLevel = eventCollectionConfig.currentIGGIDEventLevel
            eventNameFilters = eventCollectionConfig.currentIGGIDEventNameFilters
            IGGIDs = eventCollectionConfig.currentIGGIDs
        }



        LogUtils.i(TAG, "ip:$ip")
        LogUtils.i(TAG, "mode:$mode")
        LogUtils.i(TAG, "limit:$sdkEventLimitConfig")
        LogUtils.i(TAG, "limit:$gameEventLimitConfig")
        LogUtils.i(TAG, "limit:$iggIdEventLimitConfig")
    }

    private fun writeData(metaData: String?) {
        // Null metadata leaves the previously stored config in place, so initialize() reuses the
        // old settings.
        metaData?.run {
            localStorage?.writeString(KEY_CONFIG, this)
        }
    }

    fun getData(): String? {
        return localStorage?.readString(KEY_CONFIG)
    }

    /**
     * Purging is posted to the executor, so it runs after client work queued earlier, and it skips
     * clients that have not been created.
     */
    fun purgeBuffer() {
        EventCollectionExcutor.instance().execute {
            gameClient?.purgeBuffer()
            internalClient?.purgeBuffer()
        }
    }
}
