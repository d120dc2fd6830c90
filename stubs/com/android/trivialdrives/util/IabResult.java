/* Stand-in for the in-app billing v3 helper's IabResult (the helper is not served here). */
package com.android.trivialdrives.util;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * Keeps the message as given, while the helper's IabResult appends a description of the
     * response.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
