/*
 * Mutable result of a passport login check, holding the IGG ID, the hasBound flag and the login
 * context that carries the token forward. Each field stays null or false until its setter runs.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

public class IGGPassportLoginResult {
    private String IGGId;
    private boolean hasBound;
    private IGGPassportLoginContext context;

    public String getIGGId() {
        return IGGId;
    }

    public void setIGGId(String IGGId) {
        this.IGGId = IGGId;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public IGGPassportLoginContext getContext() {
        return context;
    }

    public void setContext(IGGPassportLoginContext context) {
        this.context = context;
    }
}
