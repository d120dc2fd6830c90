/*
 * Builds web URLs for the forum, live chat, payment live chat and service pages on a base host.
 * The host is chosen once, in the private constructor, from the regional center and family held by
 * IGGSDKFundamental. Each public method wraps a private builder in an SsoTokenUrlTask. With no
 * current session it builds at once with an empty token. Otherwise it asks the session for a web
 * SSO token and builds in the callback, adding the token only when non-empty. Every path hands the
 * listener a URL, paired with an error exception when the token request failed.
 */
package com.syvitia.sdk;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL工具类
 */
public class IGGURLBundle {

    private static IGGURLBundle instance;

    private String dnsUrl;

    /**
     * 返回一个单例的IGGURLBundle
     *
     * @return 返回一个单例的IGGURLBundle
     */
    public static IGGURLBundle sharedInstance() {
        if (instance == null) {
            instance = new IGGURLBundle();
        }
        return instance;
    }

    /**
     * The host is fixed when the singleton is first created, so the regional center and family
     * must already be set. Later changes do not move it. TW picks a separate host for the FP
     * family, and SND shares the default host with every unlisted value.
     */
    private IGGURLBundle() {
        switch (IGGSDKFundamental.sharedInstance().getRegionalCenter()) {
            case SG:
                dnsUrl = IGGURLHelper.getHttpHead() + "portal-sg.vendor.example";
                break;
            case TW:
                if (IGGSDKFundamental.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    dnsUrl = IGGURLHelper.getHttpHead() + "portal.partner.example";
                } else {
                    dnsUrl = IGGURLHelper.getHttpHead() + "portal-tw.vendor.example";
                }

                break;
            case EU:
                dnsUrl = IGGURLHelper.getHttpHead() + "portal-eu.vendor.example";
                break;
            case SND:
                dnsUrl = IGGURLHelper.getHttpHead() + "portal.vendor.example";
                break;
            default:
                dnsUrl = IGGURLHelper.getHttpHead() + "portal.vendor.example";
                break;
        }
    }

    private String forumURL(String ssoToken) {
        // For example, gameId "123", IGG id "42" and token "t" give dnsUrl +
        // "/game/forum/123?uid=42&sso_token=t". The token and id are appended without encoding.
        String link = dnsUrl + "/game/forum/" + IGGSDKFundamental.sharedInstance().getGameId();
        link += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            link += "&sso_token=" + ssoToken;
        }
        return link;
    }

    public void forumURL(final IGGURLBundleListener listener) {

        new SsoTokenUrlTask() {

            @Override
            protected String buildUrl(String token) {
                return forumURL(token);
            }
        }.requestUrl(listener);
    }

    private String livechatURL(String ssoToken) {

        // The IGG id is sent twice, as uid and as username. game_info is already URL-encoded by
        // getGameInfo.
        String link = dnsUrl + "/game/livechat/" + IGGSDKFundamental.sharedInstance().getGameId();
        link += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            link += "&sso_token=" + ssoToken;
        }
        link += "&username=" + readIGGId();
        link += "&game_info=" + getGameInfo();

        return link;
    }

    public void livechatURL(final IGGURLBundleListener listener) {
        new SsoTokenUrlTask() {

            @Override
            protected String buildUrl(String ssoToken) {
                return livechatURL(ssoToken);
            }
        }.requestUrl(listener);
    }

    private String paymentLivechatURL(String ssoToken) {
        // Same query as livechatURL, with "/payment" added to the path.
        String link = dnsUrl + "/game/livechat/" + IGGSDKFundamental.sharedInstance().getGameId() + "/payment";
        link += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            link += "&sso_token=" + ssoToken;
        }
        link += "&username=" + readIGGId();
        link += "&game_info=" + getGameInfo();

        return link;
    }

    public void paymentLivechatURL(final IGGURLBundleListener listener) {
        new SsoTokenUrlTask() {

            @Override
            protected String buildUrl(String ssoToken) {
                return paymentLivechatURL(ssoToken);
            }
        }.requestUrl(listener);
    }

    private String serviceURL(String ssoToken) {

        // Unlike the others, this URL carries no uid. The model is encoded with Uri.encode while
        // the app version name is appended as is, and the query ends with an empty l parameter.
        String link = dnsUrl + "/game/service/" + IGGSDKFundamental.sharedInstance().getGameId();
        link += "?mobile=1";
        link += "&login=1";
        if (!TextUtils.isEmpty(ssoToken)) {
            link += "&sso_token=" + ssoToken;
        }
        link += "&dev_ver=" + Uri.encode(Build.MODEL);
        link
                += "&game_ver="
                + DeviceUtil.getAppVersionName(IGGSDKFundamental.sharedInstance()
                .getApplication());
        link += "&game_info=" + getGameInfo();
        link += "&l=";

        return link;
    }

    public void serviceURL(final IGGURLBundleListener listener) {
        new SsoTokenUrlTask() {

            @Override
            protected String buildUrl(String ssoToken) {
                return serviceURL(ssoToken);
            }
        }.requestUrl(listener);
    }

    private String readIGGId() {
        // Gives "" with no session, otherwise the session's id unchanged.
        if (IGGSession.currentSession == null) {
            return "";
        } else {
            return IGGSession.currentSession.getIGGId();
        }
    }

    @SuppressWarnings("unused")
    private String readAccessKey() {
        if (IGGSession.currentSession == null) {
            return "";
        } else {
            return IGGSession.currentSession.getAccesskey();
        }
    }

    private String getGameInfo() {
        // Fields are joined as "name:value;" groups, for example
        // "version:1.2#34;device:maker,model,display;os:android,13;network:state,". The whole
        // string is then URL-encoded as UTF-8 so it fits into a single query value. UTF-8 is
        // always supported, so the "" fallback is not expected to be hit.
        String info = "";

        // version
        info += "version:"
                + DeviceUtil.getAppVersionName(IGGSDKFundamental.sharedInstance().getApplication())
                + "#"
                + DeviceUtil
                .getAppVersionCode(IGGSDKFundamental.sharedInstance().getApplication())
                + ";";

        // Device: model,version,Display
        info += "device:"
                + android.os.Build.MANUFACTURER
                + ","
                + Build.MODEL
                + ","
                + DeviceUtil.getDeviceDisplay(IGGSDKFundamental.sharedInstance().getApplication())
                + ";";

        // os
        info += "os:android," + Build.VERSION.RELEASE + ";";

        // network
        info += "network:"
                + DeviceUtil.getNetworkState(IGGSDKFundamental.sharedInstance().getApplication())
                + ",";

        LogUtils.e("getGameInfo", "info:" + info);
        try {
            return URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println(e);
        }
        return "";
    }

    /**
     * Shared control flow for the public URL methods. A subclass supplies buildUrl, and requestUrl
     * decides whether a token is requested before building.
     */
    abstract class SsoTokenUrlTask {

        protected abstract String buildUrl(String ssoToken);

        protected void requestUrl(final IGGURLBundleListener listener) {

            if (IGGSession.currentSession == null) {
                listener.onComplete(IGGException.noneException(), buildUrl(""));
            } else {
                IGGSession.currentSession
                        .requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {

                            @Override
                            public void onComplete(IGGException exception, String ssoToken) {

                                // On failure, the session's exception is wrapped under
                                // ERROR_CODE_SSO_TOKEN_FAILED, and the URL is still built, without
                                // a token. On success, noneException is passed with the
                                // token-bearing URL.
                                if (exception.isOccurred()) {
                                    listener.onComplete(
                                            IGGException
                                                    .exception(
                                                            ErrorCodes.ERROR_CODE_SSO_TOKEN_FAILED,
                                                            null, "20", exception),
                                            buildUrl(""));
                                } else {
                                    listener.onComplete(IGGException.noneException(),
                                            buildUrl(ssoToken));
                                }

                            }
                        });
            }
        }
    }

    interface ErrorCodes {

        public static final String ERROR_CODE_AUX = "340101";

        /**
         * IGGURLBundle：requestSSOTokenForWeb returned error
         */
        static final String ERROR_CODE_SSO_TOKEN_FAILED = "340102";
    }

    /**
     * url is always non-null from requestUrl. Callers check the exception to see whether the token
     * step failed.
     */
    public interface IGGURLBundleListener {

        public void onComplete(IGGException exception, String url);
    }
}
