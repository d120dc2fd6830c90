/*
 * Wraps only the distributor store; unlike the standard rating, it has no proxy and sends no
 * feedback.
 */
package com.syvitia.sdk.apprating;

/**
 * 简化评分: the store the game sends the player to.
 */
public class IGGMinimizedAppRating {

    private final IGGDistributorAppStore appStore;

    public IGGMinimizedAppRating(IGGDistributorAppStore appStore) {
        this.appStore = appStore;
    }

    public IGGDistributorAppStore getAppStore() {
        return appStore;
    }
}
