/*
 * Two factory helpers over IGGException.exception, one of which chains a numeric lower-level code
 * as the cause.
 */
package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

/**
 * Builds the SDK's exceptions that wrap a lower-level code.
 */
public class IGGExceptionUtils {

    /**
     * The lower-level code becomes the code of its own exception as decimal text, so 404 becomes
     * "404", and that exception has no situation.
     */
    public static IGGException instantiatedIGGException(String code, String situation, int underlyingCode) {
        return IGGException.exception(code, situation).underlyingException(IGGException.exception("" + underlyingCode));
    }

    public static IGGException instantiatedIGGException(String code, String situation) {
        return IGGException.exception(code, situation);
    }
}
