/*
 * Holds one account session and keeps it as JSON in a local store, with the static currentSession
 * as the session the rest of the SDK reads. restoreAsCurrent loads the stored JSON into
 * currentSession; quickCreate builds and stores a session but does not assign currentSession;
 * generateSession only builds one. Setters save only when the instance is currentSession.
 * Restoring and creating both report an IGG id change to ModulesManager, and requestSSOTokenForWeb
 * keeps web tokens per access key in a separate store.
 */
package com.syvitia.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account: IGG id, access key and its expiry, login type and third-party values.
 * quickCreate stores the session it makes, restoreAsCurrent reads it back as the current one.
 */
public class IGGSession {

    private static final String TAG = "IGGSession";
    private static final String STORAGE_NAME = "igg_session";
    private static final String KEY_SESSION = "session";
    /**
     * A separate store keyed by access key, so each key keeps its own token, and a new key never
     * finds a token kept for an old one.
     */
    private static final String SSO_TOKEN_STORAGE_NAME = "igg_web_sso_token";
    private static final String SSO_TOKEN_PATH = "/client/sso_token";
    /**
     * Used only by getTimeToVerify; parsing never uses it.
     */
    private static final String VERIFY_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * How long a verified access key is used before it is checked with the server again.
     */
    private static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

    public interface IGGRequestSSOTokenForWebListener {
        void onComplete(IGGException exception, String ssoToken);
    }

    /**
     * saveIfCurrent compares against this field by identity, so only the very object held here
     * persists its changes.
     */
    public static IGGSession currentSession;

    /**
     * Null for a session whose stored type is empty or missing.
     */
    private IGGSDKConstant.IGGLoginType loginType;
    /**
     * iggId, accesskey and expireAt default to "", and the factories and setAccesskey turn null
     * into "", so their getters never return null.
     */
    private String iggId = "";
    private String accesskey = "";
    private boolean hasBind;
    private String expireAt = "";
    /**
     * The two third-party values may be null, and a null survives save and fromJson.
     */
    private String thirdPlatformAccessKey;
    private String thirdPlatformId;
    /**
     * Milliseconds of the last verification; set on creation and by refreshSessionTimestamp, and 0
     * when a restored JSON lacks it.
     */
    private long verifyTimestamp;

    /**
     * Instances come only from generateSession, restoreAsCurrent and fromJson.
     */
    private IGGSession() {
    }

    /**
     * Reads the stored session (an empty, invalid one when none is stored) and makes it current.
     */
    public static synchronized IGGSession restoreAsCurrent() {
        IGGSession session = new IGGSession();
        Context context = IGGSDKFundamental.sharedInstance().getApplication();
        // Without an application context nothing is read, and an empty, invalid session becomes
        // current.
        if (context != null) {
            String json = new LocalStorage(context, STORAGE_NAME).readString(KEY_SESSION);
            if (!TextUtils.isEmpty(json)) {
                try {
                    session = fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    // Malformed JSON is logged and the empty session is kept.
                    LogUtils.e(TAG, "restore session failed.", e);
                }
            }
        }
        // The previous id is read before the swap so the change can be reported; restoring the
        // same id, or an empty one, reports nothing.
        String previousIGGId = currentSession == null ? null : currentSession.iggId;
        currentSession = session;
        notifyIGGIdChange(previousIGGId, session.iggId);
        return session;
    }

    /**
     * A session that is stored as the one restoreAsCurrent gives back. expireAt is the access
     * key's expiry in epoch milliseconds, as a decimal string.
     */
    public static IGGSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String iggId, String accessKey,
                                         boolean hasBind, String expireAt, String thirdPlatformAccessKey,
                                         String thirdPlatformId) {
        IGGSession session = generateSession(loginType, iggId, accessKey, hasBind, expireAt,
                thirdPlatformAccessKey, thirdPlatformId);
        // Stored first, then the change is reported against the current session's id;
        // currentSession itself is left unchanged here, so the new session becomes current only
        // through a later restoreAsCurrent or by assignment.
        session.save();
        notifyIGGIdChange(currentSession == null ? null : currentSession.iggId, session.iggId);
        return session;
    }

    /**
     * Like quickCreate, but the session is not stored.
     */
    public static IGGSession generateSession(IGGSDKConstant.IGGLoginType loginType, String iggId, String accessKey,
                                             boolean hasBind, String expireAt, String thirdPlatformAccessKey,
                                             String thirdPlatformId) {
        IGGSession session = new IGGSession();
        session.loginType = loginType;
        session.iggId = iggId == null ? "" : iggId;
        session.accesskey = accessKey == null ? "" : accessKey;
        session.hasBind = hasBind;
        session.expireAt = expireAt == null ? "" : expireAt;
        session.thirdPlatformAccessKey = thirdPlatformAccessKey;
        session.thirdPlatformId = thirdPlatformId;
        // Creation counts as verification, so shouldRefreshSession stays false for the next 24
        // hours.
        session.verifyTimestamp = System.currentTimeMillis();
        return session;
    }

    private static void notifyIGGIdChange(String previousIGGId, String newIGGId) {
        // Fires only for a non-empty new id that differs from the old one: a previous null and a
        // new "123" fires with null as the previous id, and a new "" never fires.
        if (!TextUtils.isEmpty(newIGGId) && !newIGGId.equals(previousIGGId)) {
            ModulesManager.sharedInstance().onIGGIdChange(previousIGGId, newIGGId);
        }
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey == null ? "" : accesskey;
        // Persisted only when this is currentSession; otherwise the change lives in memory alone.
        saveIfCurrent();
    }

    public IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    public String getThirdPlatformId() {
        return thirdPlatformId;
    }

    /**
     * A session of an account (a non-empty IGG id other than "0").
     */
    public boolean isValid() {
        // Both "" and "0" mean there is no account.
        return !TextUtils.isEmpty(iggId) && !"0".equals(iggId);
    }

    /**
     * The access key's expiry as "yyyy-MM-dd HH:mm:ss" in the device's time zone, or "" when it
     * is unknown.
     */
    public String getTimeToVerify() {
        try {
            // Locale.US keeps the digits ASCII, and the device's default time zone applies; an
            // expireAt such as "" or "abc" throws NumberFormatException and gives "".
            return new SimpleDateFormat(VERIFY_TIME_FORMAT, Locale.US).format(new Date(Long.parseLong(expireAt)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public boolean shouldRefreshSession(Date now) {
        // The boundary counts: verified at 1,000 ms and checked at 86,401,000 ms gives exactly
        // 86,400,000, so the result is true.
        return now.getTime() - verifyTimestamp >= REFRESH_INTERVAL;
    }

    public void refreshSessionTimestamp(Date date) {
        verifyTimestamp = date.getTime();
        // Saved when current, so a later restoreAsCurrent keeps the new time instead of asking for
        // another check.
        saveIfCurrent();
    }

    public void dumpToLogCat() {
        // Logs at info level through LogUtils, with the expiry formatted by getTimeToVerify.
        LogUtils.i(TAG, "iggid:" + iggId + ", loginType:" + loginType + ", hasBind:" + hasBind
                + ", timeToVerify:" + getTimeToVerify() + ", accesskey:" + accesskey);
    }

    /**
     * A web single sign-on token for this session: the stored one while it is valid, otherwise a
     * new one from the account service, which is then stored.
     */
    public void requestSSOTokenForWeb(final IGGRequestSSOTokenForWebListener listener) {
        final Context context = IGGSDKFundamental.sharedInstance().getApplication();
        final LocalStorage storage = new LocalStorage(context, SSO_TOKEN_STORAGE_NAME);
        // The cache is looked up by the current access key, and a stored token is returned only
        // when its isValid() says so; anything else goes to the network.
        IGGSSOToken stored = IGGSSOToken.createFormPersistenceJson(storage.readString(accesskey));
        if (stored != null && stored.isValid()) {
            // On a cache hit the listener runs synchronously on the caller's thread, before this
            // method returns.
            listener.onComplete(IGGException.noneException(), stored.getSsoToken());
            return;
        }
        // The key is captured in a final local, so the token is stored under the key the request
        // used even if setAccesskey changes the field in the meantime.
        final String accessKey = accesskey;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessKey);
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
                        .getServiceURLBuilder(context, IGGRuleType.UMS, SSO_TOKEN_PATH))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        // A transport failure is passed through unchanged, with a null token.
                        if (exception.isOccurred()) {
                            listener.onComplete(exception, null);
                            return;
                        }
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            int code = root.getJSONObject("error").getInt("code");
                            // The server reports failure in error.code; any non-zero code becomes
                            // an IGGException carrying that code as text, and nothing is stored.
                            if (code != 0) {
                                listener.onComplete(IGGException.exception("" + code, "20"), null);
                                return;
                            }
                            IGGSSOToken token = IGGSSOToken.createFormJson(accessKey, root.getJSONObject("data"));
                            // Stored before the listener runs, so a request made from inside the
                            // callback can find it.
                            storage.writeString(accessKey, token.toPersistenceJson());
                            listener.onComplete(IGGException.noneException(), token.getSsoToken());
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // A body that is not JSON, or that lacks the error or data objects,
                            // ends here with code "5001".
                            listener.onComplete(IGGException.exception("5001", "20"), null);
                        }
                    }
                }).build();
        // The request is signed with the SDK's game id and secret key and sent in the legacy CGI
        // form; the finish listener above receives the result.
        new IGGServiceCall(context, IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }

    private void saveIfCurrent() {
        // Identity, not equality: another object with the same fields is never saved.
        if (this == currentSession) {
            save();
        }
    }

    private void save() {
        Context context = IGGSDKFundamental.sharedInstance().getApplication();
        // Without an application context the session stays in memory only.
        if (context == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The type is stored by constant name, so fromJson can read it back with valueOf.
            json.put("login_type", loginType == null ? null : loginType.name());
            json.put("igg_id", iggId);
            json.put("access_key", accesskey);
            json.put("has_bind", hasBind);
            json.put("expire_at", expireAt);
            // put with a null value leaves the key out, and fromJson's isNull treats a missing key
            // as null, so null third-party values come back as null.
            json.put("third_platform_access_key", thirdPlatformAccessKey);
            json.put("third_platform_id", thirdPlatformId);
            json.put("verify_timestamp", verifyTimestamp);
            new LocalStorage(context, STORAGE_NAME).writeString(KEY_SESSION, json.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, "save session failed.", e);
        }
    }

    private static IGGSession fromJson(JSONObject json) {
        IGGSession session = new IGGSession();
        String type = json.optString("login_type", "");
        // An empty or missing type gives a null loginType.
        session.loginType = type.isEmpty() ? null : IGGSDKConstant.IGGLoginType.valueOf(type);
        session.iggId = json.optString("igg_id", "");
        session.accesskey = json.optString("access_key", "");
        session.hasBind = json.optBoolean("has_bind");
        // Kept as text, just as written; getTimeToVerify parses it only when asked.
        session.expireAt = json.optString("expire_at", "");
        session.thirdPlatformAccessKey = json.isNull("third_platform_access_key") ? null : json.optString("third_platform_access_key");
        session.thirdPlatformId = json.isNull("third_platform_id") ? null : json.optString("third_platform_id");
        // A missing timestamp reads as 0, which makes shouldRefreshSession true at once.
        session.verifyTimestamp = json.optLong("verify_timestamp");
        return session;
    }
}
