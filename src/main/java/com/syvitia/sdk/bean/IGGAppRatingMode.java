/*
 * Rating modes that IGGAppRatingStatus picks from the config's rating text.
 */
package com.syvitia.sdk.bean;

/**
 * 应用评分模式
 */
public enum IGGAppRatingMode {
    Disable,
    Standard,
    Minimized
}
