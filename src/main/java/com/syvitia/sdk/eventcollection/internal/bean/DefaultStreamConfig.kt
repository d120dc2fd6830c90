/*
 * Fixed fallback stream settings; STREAM_NAME is public, so other code can refer to the default
 * stream's name.
 */
package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The built-in stream used before a config names one (plan B). Its values are placeholders.
 */
class DefaultStreamConfig : StreamConfig(STREAM_NAME, "us-east-1", "default", "default") {
    companion object {
        const val STREAM_NAME = "sdk-default"
    }
}
