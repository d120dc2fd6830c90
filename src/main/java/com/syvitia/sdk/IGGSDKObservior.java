/*
 * One callback carrying a key and its new string value.
 */
package com.syvitia.sdk;

/**
 * Told when an SDK-wide value changes (e.g. "gameId").
 */
public interface IGGSDKObservior {
    void SDKValueChanged(String key, String value);
}
