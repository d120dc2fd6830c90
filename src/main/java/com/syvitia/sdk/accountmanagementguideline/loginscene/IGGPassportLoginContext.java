/*
 * Immutable: the token is fixed at construction and there is no setter, so whoever receives the
 * context gets the token that the check used.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

/**
 * The passport token a login check was made with, for the login or creation that follows.
 */
public class IGGPassportLoginContext {
    private final String passportToken;

    public IGGPassportLoginContext(String passportToken) {
        this.passportToken = passportToken;
    }

    public String getPassportToken() {
        return passportToken;
    }
}
