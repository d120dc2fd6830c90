/*
 * Told when the guideline's session expires, and given the session that was in force before.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

public interface IGGAccountManagementGuidelineDelegate {
    void onSessionExpired(IGGSession previousSession);
}
