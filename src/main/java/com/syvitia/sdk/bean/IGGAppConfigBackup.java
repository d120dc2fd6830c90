/*
 * Pairs a stored IGGAppConfig with the time it was backed up.
 */
package com.syvitia.sdk.bean;

/**
 * The stored copy of a config handed over when loading it failed.
 */
public class IGGAppConfigBackup {
    public IGGAppConfig appConf;
    public long backupsTimeStamp;
}
