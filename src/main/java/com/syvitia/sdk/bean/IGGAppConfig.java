/*
 * Holds one app config as plain mutable properties: its id, update time, raw text, the client IP
 * and node reported with it, a protocol number, its source, and whether it is a locally stored
 * copy rather than a fresh one. Every field starts as null, 0 or false until a setter fills it.
 * The class is Serializable with no declared serialVersionUID, so the runtime derives one from the
 * class shape, and adding, removing or retyping a field changes it.
 */
package com.syvitia.sdk.bean;

import com.syvitia.sdk.IGGSDKConstant;

import java.io.Serializable;

/**
 * An app config as the config servers gave it (or a stored copy of it, then isLocalConfig).
 */
public class IGGAppConfig implements Serializable {
    private int id;
    private String updateAt;
    private String rawString;
    private String clientIP;
    private String node;
    private String protocolNumber;
    private IGGSDKConstant.IGGAppSource source;
    private boolean localConfig;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public IGGSDKConstant.IGGAppSource getSource() {
        return source;
    }

    public void setSource(IGGSDKConstant.IGGAppSource source) {
        this.source = source;
    }

    public boolean isLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
    }
}
