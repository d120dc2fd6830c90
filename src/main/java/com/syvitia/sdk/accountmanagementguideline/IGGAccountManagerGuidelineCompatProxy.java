/*
 * Supplies the guideline's input: login type names as the server spells them, and the session,
 * which may be null when nobody is signed in.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

import java.util.List;

/**
 * The login types whose bindings the guideline loads, and the session it loads them for.
 */
public interface IGGAccountManagerGuidelineCompatProxy {
    List<String> getSupportedLoginTypes();

    IGGSession getIGGSession();
}
