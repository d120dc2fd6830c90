/*
 * Names the two places passport sign-in can run; it carries no data beyond its identity.
 */
package com.syvitia.sdk.account.iggpassport.bean;

/**
 * Where the passport sign-in page runs: in the SDK's WebView activity, or in the game assistant app.
 */
public enum IGGPassportLoginBehavior {
    IGGPassportLoginBehaviorBrowser,
    IGGPassportLoginBehaviorNative
}
