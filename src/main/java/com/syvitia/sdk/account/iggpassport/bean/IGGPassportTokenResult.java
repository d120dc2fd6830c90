/*
 * Mutable holder for the token that passport sign-in returns; it stays null until setToken is
 * called.
 */
package com.syvitia.sdk.account.iggpassport.bean;

public class IGGPassportTokenResult {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
