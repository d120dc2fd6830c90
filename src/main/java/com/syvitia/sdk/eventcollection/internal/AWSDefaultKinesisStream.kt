/*
 * Kinesis stream for the default config; its recorder caches under a default folder below the
 * cache root.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.sdk.utils.modules.PathModule

class AWSDefaultKinesisStream(config: StreamConfig) : AWSKinesisStream(config) {
    override fun getCacheDir(): String =
        PathModule.getInstance().cacheRootDir.plus("/EventCollection/default/KinesisRecorder")
}
