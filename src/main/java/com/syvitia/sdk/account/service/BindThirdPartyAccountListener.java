/*
 * Receives the outcome of third-party binding. Besides the exception, it may carry the conflicting
 * IGG ID and the resulting binding profile.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * boundIGGId is the IGG ID the account is already bound to, when that is why the binding failed.
 */
public interface BindThirdPartyAccountListener {
    void onComplete(IGGException exception, String boundIGGId, IGGUserBindingProfile bindingProfile);
}
