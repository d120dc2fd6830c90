/*
 * Mutable holder of the signed-in user's IGG ID, bindings, login type and real-name verification
 * state, each set separately. No field is checked or derived from another, so a caller who sets
 * one must keep the rest consistent.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import java.util.List;

/**
 * The signed-in user as the guideline knows it. The binding profiles are null until loaded.
 */
public class IGGUserProfile {
    private String IGGID;
    /**
     * null means the bindings were not loaded, while an empty list means they were loaded and
     * there are none; keep the two cases apart.
     */
    private List<IGGUserBindingProfile> bindingProfiles;
    private IGGSDKConstant.IGGLoginType loginType;
    private IGGRealNameVerificationState realNameVerificationState;

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    public List<IGGUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getBindingProfiles.
     */
    public void setBindingProfiles(List<IGGUserBindingProfile> bindingProfiles) {
        this.bindingProfiles = bindingProfiles;
    }

    public IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
        this.loginType = loginType;
    }

    public IGGRealNameVerificationState getRealNameVerificationState() {
        return realNameVerificationState;
    }

    public void setRealNameVerificationState(IGGRealNameVerificationState realNameVerificationState) {
        this.realNameVerificationState = realNameVerificationState;
    }
}
