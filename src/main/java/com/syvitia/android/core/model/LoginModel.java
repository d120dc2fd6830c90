/*
 * Plain Gson target for checkToken's data, which HttpCore also saves as JSON, so its field names
 * set both the wire format and the saved format.
 */
package com.syvitia.android.core.model;

/**
 * The community login that HttpCore.checkToken() returns.
 */
public class LoginModel {
    public String headImgUrl;
    public String gameId;
    public String accessToken;
    public String macKey;
    public String uin;
    public Config config;

    public static class Config {
        public String communityHomePage;
        public String personalHomePage;
    }
}
