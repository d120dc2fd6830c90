/*
 * Receives the outcome of a state request: an exception, and a result object when no error
 * occurred.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

public interface IGGVerificationStateListener {

    /**
     * @param result null when e occurred
     */
    void onResult(IGGException e, IGGRealNameVerificationResult result);
}
