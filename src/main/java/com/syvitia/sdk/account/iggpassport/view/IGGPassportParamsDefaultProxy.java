/*
 * Returns the values fixed at construction (scenario, auditing flag and header background)
 * unchanged, and builds the User-Agent and request headers fresh on each call. All its fields are
 * primitives, so the proxy can be put into an Intent as the Serializable interface requires.
 */
package com.syvitia.sdk.account.iggpassport.view;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the passport page for this game: the SDK's User-Agent, and the device's and game's
 * headers (IGG-UIID, IGG-UDID, the game id and the language) on the first request.
 */
public class IGGPassportParamsDefaultProxy implements IIGGPassportParamsProxy {
    private final int scenario;
    private final boolean isForAuditing;
    private final int headerBackground;

    public IGGPassportParamsDefaultProxy(int scenario, boolean isForAuditing, int headerBackground) {
        this.scenario = scenario;
        this.isForAuditing = isForAuditing;
        this.headerBackground = headerBackground;
    }

    @Override
    public int getHeaderBackground() {
        return headerBackground;
    }

    @Override
    public String getUserAgent() {
        // A new generator is used for each call, and nothing is cached between calls.
        return new IGGUserAgentGenerator().generate();
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public boolean getIsForAudting() {
        return isForAuditing;
    }

    @Override
    public Map<String, String> getHeaders(String finalUrl) {
        // Copies the default headers into a new map, so the additions below never touch the map
        // the defaults came from. finalUrl is not used, so every URL gets the same headers.
        Map<String, String> headers = new HashMap<>(new IGGDefaultRequestHeaders().getHeaders());
        // Put after the copy, so these two entries override any default of the same name.
        headers.put("IGG-GameId", IGGSDKFundamental.sharedInstance().getGameId());
        headers.put("IGG-Lang", DeviceUtil.getLanguage(IGGSDKFundamental.sharedInstance().getApplication()));
        return headers;
    }
}
