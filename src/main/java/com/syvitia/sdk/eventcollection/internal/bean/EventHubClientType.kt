/*
 * The two client kinds, matching the game and sdk stream types.
 */
package com.syvitia.sdk.eventcollection.internal.bean

enum class EventHubClientType {
    GAME,
    SDK
}
