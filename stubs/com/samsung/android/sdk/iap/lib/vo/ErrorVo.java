/* Stand-in for Samsung IAP's ErrorVo (Samsung IAP is not served here). */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String dump() {
        return "ErrorCode    : " + errorCode + "\nErrorString  : " + errorString;
    }
}
