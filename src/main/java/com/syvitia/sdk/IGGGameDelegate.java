package com.syvitia.sdk;

/**
 * Set by the game on IGGSDKFundamental; the SDK only keeps it.
 */
public interface IGGGameDelegate {
}
