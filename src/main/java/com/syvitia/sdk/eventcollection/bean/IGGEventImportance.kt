package com.syvitia.sdk.eventcollection.bean

/**
 * 事件重要程度
 * 目前SDK只定义3个重要程度，按照数字从小到大表示重要程度越来越高。
 */
enum class IGGEventImportance(val value: Int) {
    /**
     * 基础事件
     */
    BASIC(1),
    /**
     * 重要事件
     */
    IMPORTANT(4),
    /**
     * 非常重要的事件
     */
    CRUCIAL(7)
}
