/*
 * Pairs a stored IGGPrimaryAppConfig with the time it was backed up.
 */
package com.syvitia.sdk.bean;

/**
 * The stored copy of the primary config handed over when loading it failed.
 */
public class IGGPrimaryAppConfigBackup {
    public IGGPrimaryAppConfig appConf;
    public long backupsTimeStamp;
}
