/*
 * Builds each endpoint URL from a scheme, a service label, a data-center label and the domain,
 * followed by a path. Most endpoints use the regional center that IGGSDKFundamental reports at
 * call time. The CDN and passport hosts have no center label, and the stats and storage callers
 * pass their own center. Nothing is cached, so a changed HTTPS switch or regional center shows up
 * in the next URL built.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;

/**
 * The SDK's endpoints. Hosts are placeholders under vendor.example, one per service and data
 * center (e.g. cgi.sg.vendor.example); http or https follows IGGSDKFundamental.isSwitchHttps.
 */
public class IGGURLHelper {

    private static final String DOMAIN = ".vendor.example";

    public static String getHttpHead() {
        // Read on every call, so URLs built before the switch changes keep their old scheme.
        return IGGSDKFundamental.sharedInstance().isSwitchHttps() ? "https://" : "http://";
    }

    /**
     * "service.idc.vendor.example" for the given data center (SND when unset).
     */
    static String host(String service, IGGSDKConstant.IGGIDC idc) {
        String center = (idc == null ? IGGSDKConstant.IGGIDC.SND : idc).name().toLowerCase();
        return getHttpHead() + service + "." + center + DOMAIN;
    }

    private static String regionalHost(String service) {
        return host(service, IGGSDKFundamental.sharedInstance().getRegionalCenter());
    }

    /**
     * The config on a CDN: the static address first, the dynamic one as the second try.
     */
    public static String getAppConfigURL(String name, IGGSDKConstant.IGGAppConfigContentFormat format,
                                         IGGSDKConstant.CDNType type) {
        // STATIC_ADDRESS picks the static CDN; every other type, null included, picks the dynamic
        // one. The CDN host carries no data-center label.
        String cdn = type == IGGSDKConstant.CDNType.STATIC_ADDRESS ? "cdn-static" : "cdn-dynamic";
        return getHttpHead() + cdn + DOMAIN + appConfigPath(name);
    }

    /**
     * The config from the config server of the regional center.
     */
    public static String getAppConfigURL(String name, IGGSDKConstant.IGGAppConfigContentFormat format) {
        return regionalHost("config") + appConfigPath(name);
    }

    private static String appConfigPath(String name) {
        // The game id is read at call time and name is appended as is: game 1001 with "a.json"
        // gives "/appconf/1001/a.json".
        return "/appconf/" + IGGSDKFundamental.sharedInstance().getGameId() + "/" + name;
    }

    public static String getIGGCheckAppUpdateChannelApi() {
        return regionalHost("api") + "/apk-channel";
    }

    public static String getProductAPI() {
        return regionalHost("pay") + "/api/product.php";
    }

    public static String getPaymentLimitStateAPI() {
        return regionalHost("pay") + "/api/limit_state.php";
    }

    public static String getStandbyPaymentLimitStateAPI() {
        // Same path as the primary limit-state endpoint, on a separate pay-standby host.
        return regionalHost("pay-standby") + "/api/limit_state.php";
    }

    public static String getProductOrderNumberAPI(String channelId) {
        // channelId becomes a path segment: "7" gives "/api/7/order.php" on the pay host.
        return regionalHost("pay") + "/api/" + channelId + "/order.php";
    }

    public static String getSamsungOrderNumberAPI() {
        return regionalHost("pay") + "/samsung/app/order";
    }

    public static String getWeiXinPayAPI() {
        return regionalHost("pay") + "/wechat/app/order";
    }

    public static String getAlipayAPI() {
        return regionalHost("pay") + "/alipay/app/order";
    }

    /**
     * The path may come with or without a leading "/".
     */
    public static String getDeviceRegisterAPI(String path) {
        // Exactly one leading slash is dropped before joining: "reg" and "/reg" give the same URL,
        // while "//reg" keeps one slash.
        return regionalHost("push") + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getGoogleAdwordsAPI(IGGSDKConstant.IGGIDC idc) {
        // Uses the data center passed in, not the regional one.
        return host("stats", idc) + "/adwords.php";
    }

    public static String getRealNameVerificationURL(String accessToken, String allianceId, String region) {
        // The three values go into the query exactly as passed, without encoding.
        return regionalHost("api") + "/realname/state?access_token=" + accessToken + "&alliance_id=" + allianceId
                + "&region=" + region;
    }

    public static String getAppRatingAPI(String gid, String distributor) {
        return regionalHost("api") + "/rating/" + gid + "/" + distributor;
    }

    public static String getAppRatingFeedbackAPI() {
        return regionalHost("api") + "/rating/feedback";
    }

    /**
     * A template taking the action and the time zone.
     */
    public static String getIGGPassportAuthURL() {
        // Fill it with String.format. The passport host has no data-center label.
        return getHttpHead() + "passport" + DOMAIN + "/auth/%s?tz=%s";
    }

    /**
     * A template taking the action, the time zone and the audit flag.
     */
    public static String getIGGPassportAuthURLWtihAudting() {
        return getHttpHead() + "passport" + DOMAIN + "/auth/%s?tz=%s&audit=%s";
    }

    public static String getIGGPassportResultURL() {
        return getHttpHead() + "passport" + DOMAIN + "/result";
    }
}
