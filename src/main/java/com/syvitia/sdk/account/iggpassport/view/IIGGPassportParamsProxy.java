/*
 * Holds everything the passport page needs behind an interface that extends Serializable, so an
 * implementation can travel in an Intent extra. Implementations must therefore hold only
 * serializable state.
 */
package com.syvitia.sdk.account.iggpassport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * What IGGPassportWebViewActivity opens the passport page with; handed to it in the Intent.
 */
public interface IIGGPassportParamsProxy extends Serializable {
    int getHeaderBackground();

    String getUserAgent();

    int getScenario();

    boolean getIsForAudting();

    Map<String, String> getHeaders(String finalUrl);
}
