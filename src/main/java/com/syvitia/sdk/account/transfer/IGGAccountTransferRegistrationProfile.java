package com.syvitia.sdk.account.transfer;

import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile data sent with an account transfer registration.
 */
public class IGGAccountTransferRegistrationProfile {

    private static final String TAG = "RegistrationProfile";
    private String name;
    private String iggId;
    private int version;
    private HashMap<String, String> extra;

    /**
     * String data which constructed by java object.
     *
     * @return json string, or null if it could not be built
     */
    public String toJson() {
        String value = null;
        try {
            JSONObject extraJson = new JSONObject();
            // A null extra is written as an empty object. This keeps the receiver's
            // getJSONObject("extra") from failing.
            if (extra != null) {
                for (String key : extra.keySet()) {
                    extraJson.put(key, extra.get(key));
                }
            }

            JSONObject jsonObject = new JSONObject();

            // These key names must match what registrationOf reads. org.json omits a null name or
            // iggId, which makes the receiver's getString fail with error 111807.
            jsonObject.put("name", name);
            jsonObject.put("iggid", iggId);
            jsonObject.put("version", version);
            jsonObject.put("extra", extraJson);

            // value stays null if building fails, and the caller still sends it.
            value = jsonObject.toString();
            LogUtils.d(TAG, value);
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return value;
    }

    /**
     * Return iggId.
     * @return iggID
     */
    public String getIGGId() {
        return iggId;
    }

    /**
     * Return user name.
     *
     * @return name of user account
     */
    public String getName() {
        return name;
    }

    /**
     * Get version from cgi.
     *
     * @return {@code Integer} version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Get extra from cgi.
     *
     * @return  extra data
     */
    public HashMap getExtra() {
        // Raw map. Profiles filled by registrationOf hold String keys and String values only.
        return extra;
    }

    /**
     * Set iggId. iggId is the user account id given by the cgi.
     *
     * @param  iggId   Given value.
     */
    public void setIGGId(String iggId) {
        this.iggId = iggId;
    }

    /**
     * Set <code>String</code> {@code name}.
     *
     * @param  name   Given value.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set <code>int</code> {@code version}.
     *
     * @param  version   Given value.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Set {@code extra} HashMap.
     *
     * @param  extra   Given value.
     */
    public void setExtra(HashMap extra) {
        this.extra = extra;
    }
}
