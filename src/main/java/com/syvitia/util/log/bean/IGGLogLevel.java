/*
 * Three business levels, BASIC lowest and CRUCIAL highest; any level at all marks an entry as a
 * flow entry.
 */
package com.syvitia.util.log.bean;

/**
 * Business importance of a flow entry; the logback file maps it to debug, warn and error.
 */
public enum IGGLogLevel {
    BASIC,
    IMPORTANT,
    CRUCIAL
}
