/*
 * Stores the Context passed to its constructor and nothing else.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

/**
 * The guideline's binding scene, handed out by IGGAccountManagementGuideline.getAccountBindScene.
 */
public class IGGAccountBindScene {
    private final Context context;

    public IGGAccountBindScene(Context context) {
        this.context = context;
    }
}
