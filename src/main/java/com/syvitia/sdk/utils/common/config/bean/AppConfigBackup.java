/*
 * A plain holder with public mutable fields and no behavior.
 */
package com.syvitia.sdk.utils.common.config.bean;

/**
 * A stored config and the time it was stored (epoch ms).
 */
public class AppConfigBackup<T> {
    public T appConf;
    public long backupsTimeStamp;
}
