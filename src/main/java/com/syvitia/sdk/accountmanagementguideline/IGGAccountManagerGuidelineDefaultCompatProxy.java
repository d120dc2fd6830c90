package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Every login type the SDK knows, except guest, and the current session.
 */
public class IGGAccountManagerGuidelineDefaultCompatProxy implements IGGAccountManagerGuidelineCompatProxy {
    @Override
    public List<String> getSupportedLoginTypes() {
        List<String> types = new ArrayList<>();
        for (IGGSDKConstant.IGGLoginType type : IGGSDKConstant.IGGLoginType.values()) {
            if (type != IGGSDKConstant.IGGLoginType.GUEST) {
                types.add(type.getTypeName());
            }
        }
        return types;
    }

    @Override
    public IGGSession getIGGSession() {
        return IGGSession.currentSession;
    }
}
