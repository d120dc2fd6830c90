/*
 * Stores the Context passed to its constructor and nothing else.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

/**
 * The guideline's login scene, handed out by IGGAccountManagementGuideline.getAccountLoginScene.
 */
public class IGGAccountLoginScene {
    private final Context context;

    public IGGAccountLoginScene(Context context) {
        this.context = context;
    }
}
