/* Stand-in for Samsung IAP's PurchaseVo (Samsung IAP is not served here). */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class PurchaseVo extends BaseVo {
    public PurchaseVo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getPassThroughParam() {
        return json.optString("mPassThroughParam", null);
    }
}
