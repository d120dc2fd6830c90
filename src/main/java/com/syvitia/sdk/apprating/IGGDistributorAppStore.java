/*
 * Immutable description of a store: a name, a bundle id and a web URL. All three are fixed at
 * construction without checks, so any of them may be null.
 */
package com.syvitia.sdk.apprating;

/**
 * The store the game is distributed through, as the rating server names it.
 */
public class IGGDistributorAppStore {

    private final String name;
    private final String bundleId;
    private final String webUrl;

    public IGGDistributorAppStore(String name, String bundleId, String webUrl) {
        this.name = name;
        this.bundleId = bundleId;
        this.webUrl = webUrl;
    }

    public String getName() {
        return name;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
