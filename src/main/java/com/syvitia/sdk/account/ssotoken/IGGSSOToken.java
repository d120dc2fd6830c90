package com.syvitia.sdk.account.ssotoken;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSO token of account.
 */
public class IGGSSOToken {
    /**
     * Log tag only; the persisted keys below are separate and must stay stable, since stored JSON
     * is read back by them.
     */
    private static final String TAG = "IGGWebSSOToken";

    public static final String KEY_WEB_SSO_TOKEN = "web_sso_token";
    public static final String KEY_CREATE_AT = "create_at";
    public static final String KEY_EXPIRES_AT = "expires_at";
    public static final String KEY_ACCESS_KEY = "access_key";
    /**
     * Regard token overdued if it expires within the next 5 minutes.
     */
    private static final long EXOIRES_OFFSET = 1000 * 60 * 5;

    /**
     * Sso Token
     */
    private String ssoToken;
    /**
     * token create time
     */
    private long createAt;
    /**
     * expire time in seconds (use standard system time).
     */
    private long expiresAt;
    /**
     * account access key
     */
    private String accessKey;

    /**
     * Only the access key is set here; the token stays null and both times stay 0 until set, so a
     * new instance fails isValid().
     */
    public IGGSSOToken(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Get sso token.
     *
     * @return sso token
     */
    public String getSsoToken() {
        return ssoToken;
    }

    /**
     * Set sso token.
     *
     * @param ssoToken sso token
     */
    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    /**
     * Get token create time.
     *
     * @return time
     */
    public long getCreateAt() {
        return createAt;
    }

    /**
     * Set token create time.
     *
     * @param createAt token create time
     */
    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    /**
     * Get token expire time.
     *
     * @return time
     */
    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Set token expire time.
     *
     * @param expiresAt token expire time
     */
    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Is token valid ?
     *
     * @return true or false
     */
    public boolean isValid() {
        // A null or empty token is rejected before any clock check.
        if (TextUtils.isEmpty(ssoToken)) {
            LogUtils.e(TAG, "SSO Token is null");
            return false;
        }
        // expiresAt is in seconds and the clock in milliseconds, so it is scaled by 1000. For
        // example, expiresAt 1,000,000 gives 1,000,000,000 ms, and the token is treated as expired
        // once now exceeds 999,700,000 ms. An unset expiresAt of 0 is always expired.
        if ((System.currentTimeMillis() + EXOIRES_OFFSET) > (expiresAt * 1000)) {
            LogUtils.d(TAG, "SSO Token is overdued");
            return false;
        }
        return true;
    }

    /**
     * Create token from json object which from cgi response.
     *
     * @param jsonObject json data
     * @return token
     */
    public static IGGSSOToken createFormJson(String accessKey, JSONObject jsonObject) throws JSONException {
        // Keys that are absent or JSON null keep their defaults (null or 0). A value that cannot
        // be read as a string or long throws to the caller.
        IGGSSOToken ssoToken = new IGGSSOToken(accessKey);
        if (!jsonObject.isNull(KEY_WEB_SSO_TOKEN)) {
            ssoToken.setSsoToken(jsonObject.getString(KEY_WEB_SSO_TOKEN));
        }
        if (!jsonObject.isNull(KEY_CREATE_AT)) {
            ssoToken.setCreateAt(jsonObject.getLong(KEY_CREATE_AT));
        }
        if (!jsonObject.isNull(KEY_EXPIRES_AT)) {
            ssoToken.setExpiresAt(jsonObject.getLong(KEY_EXPIRES_AT));
        }
        return ssoToken;
    }

    /**
     * Create token from json string which from self storage.
     *
     * @param jsonString json string
     * @return token
     */
    public static IGGSSOToken createFormPersistenceJson(String jsonString) {
        // Null or empty input and malformed JSON both yield null, so callers must handle a missing
        // token.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String accessKey = null;
            if (!jsonObject.isNull(KEY_ACCESS_KEY)) {
                accessKey = jsonObject.getString(KEY_ACCESS_KEY);
            }
            IGGSSOToken ssoToken = new IGGSSOToken(accessKey);
            if (!jsonObject.isNull(KEY_WEB_SSO_TOKEN)) {
                ssoToken.setSsoToken(jsonObject.getString(KEY_WEB_SSO_TOKEN));
            }
            if (!jsonObject.isNull(KEY_CREATE_AT)) {
                ssoToken.setCreateAt(jsonObject.getLong(KEY_CREATE_AT));
            }
            if (!jsonObject.isNull(KEY_EXPIRES_AT)) {
                ssoToken.setExpiresAt(jsonObject.getLong(KEY_EXPIRES_AT));
            }
            return ssoToken;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Format token json data for self storage.
     *
     * @return json data
     */
    public String toPersistenceJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json drops a key whose value is null, so a null token or access key is simply
            // absent when read back.
            jsonObject.put(KEY_WEB_SSO_TOKEN, ssoToken);
            jsonObject.put(KEY_CREATE_AT, createAt);
            jsonObject.put(KEY_EXPIRES_AT, expiresAt);
            jsonObject.put(KEY_ACCESS_KEY, accessKey);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        // On failure "" is returned, which createFormPersistenceJson turns back into null.
        return "";
    }
}
