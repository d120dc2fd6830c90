/* Stand-in for Samsung IAP's HelperDefine (Samsung IAP is not served here). */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_COMMON = -1002;
    public static final int IAP_ERROR_ANOTHER_OPERATION_RUNNING = -1090;

    public enum OperationMode {
        /**
         * Samsung IAP also has test modes.
         */
        OPERATION_MODE_PRODUCTION
    }
}
