package com.syvitia.sdk.eventcollection.internal.bean

/**
 * One Kinesis stream: its name, its region and its static keys.
 */
open class StreamConfig(
    val streamName: String,
    val region: String,
    val accessKey: String,
    val secretKey: String
)
