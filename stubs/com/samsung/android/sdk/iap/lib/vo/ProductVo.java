/* Stand-in for Samsung IAP's ProductVo (Samsung IAP is not served here). */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class ProductVo extends BaseVo {
    public ProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
