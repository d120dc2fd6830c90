/* Stand-in for Samsung IAP's ConsumeVo (Samsung IAP is not served here). */
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
}
