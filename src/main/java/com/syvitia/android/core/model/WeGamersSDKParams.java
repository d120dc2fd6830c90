/*
 * Plain bean that Gson writes into start intents and reads back from the intent or the stored
 * preference, so the private field names, not the getters, are the JSON keys.
 */
package com.syvitia.android.core.model;

/**
 * What the game hands to WegamersSDK.setSdkParams(); kept as JSON in the "key_params_json"
 * preference for the web screen.
 */
public class WeGamersSDKParams {
    /**
     * Sent to checkToken and the message request, and also used as the key for the per-account red
     * dot flags.
     */
    private String gameAccountId;
    private String sdkId;
    /**
     * Sent as the sessionkey form field in checkToken.
     */
    private String sessionkey;
    private boolean isLandscape;
    // 0 for the live community server, any other value for the test one; see HttpCore.init().
    private int serverType;
    /**
     * A non-empty value overrides serverType in HttpCore.init, which trims one trailing slash from
     * it.
     */
    private String httpUrl;
    // 0 default, 1 women, 2 dark, 3 lm, 4 cc (SkinManageUtil).
    private int skinType;

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }
}
