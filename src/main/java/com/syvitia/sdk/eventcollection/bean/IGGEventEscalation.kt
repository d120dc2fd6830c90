/*
 * value is the amount an escalation adds: NONE adds 0, and LEVEL_2 adds 2.
 */
package com.syvitia.sdk.eventcollection.bean

/**
 * 事件升级程度
 * 与重要程度相加得到事件等级（1~9）。
 */
enum class IGGEventEscalation(val value: Int) {
    NONE(0),
    LEVEL_1(1),
    LEVEL_2(2)
}
