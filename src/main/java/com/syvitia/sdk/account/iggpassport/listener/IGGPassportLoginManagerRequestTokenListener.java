/*
 * Receives the outcome of requesting a passport token: an exception and the result, which wraps
 * the token string.
 */
package com.syvitia.sdk.account.iggpassport.listener;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.error.IGGException;

public interface IGGPassportLoginManagerRequestTokenListener {
    void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult result);
}
