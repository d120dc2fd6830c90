/* Stand-in for Samsung IAP's BaseVo (Samsung IAP is not served here): reads the store's JSON. */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVo {
    protected final JSONObject json;
    private final String jsonString;

    public BaseVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public Double getItemPrice() {
        return json.optDouble("mItemPrice");
    }

    public String getItemPriceString() {
        return json.optString("mItemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("mCurrencyCode");
    }

    /**
     * Reads mConsumableYN as a JSON boolean; Samsung IAP's BaseVo checks for the string "Y".
     */
    public Boolean getIsConsumable() {
        return json.optBoolean("mConsumableYN");
    }

    public String getJsonString() {
        return jsonString;
    }
}
