package com.syvitia.sdk.eventcollection.bean

/**
 * 预定义事件：游戏声明事件名及其重要程度
 */
class IGGPredefinedEvent(val name: String, val importance: IGGEventImportance)
