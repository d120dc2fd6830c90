/* Stand-in for the in-app billing v3 helper's SkuDetails (the helper is not served here): reads the store's JSON. */
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String itemType;
    private final JSONObject json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /**
     * Returns the itemType argument, whereas the TrivialDrive helper reads the JSON's "type"
     * field.
     */
    public String getType() {
        return itemType;
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
