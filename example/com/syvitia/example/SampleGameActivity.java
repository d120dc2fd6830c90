package com.syvitia.example;

import android.app.Activity;
import android.os.Bundle;

import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.LogUtils;

/**
 * A sample game screen: it starts each part of the SDK the way a game would
 * and prints what each call returned.
 */
public class SampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        report("started", getPackageName());
        // util
        PathModule.getInstance().onCreate(getApplication());
        LogUtils.init(this);
        report("LogUtils.init (log directory)", PathModule.getInstance().getLogStrogeDir());
        // wegamers
        // core
        // eventcollection
        // account
        report("IGGAccountManagementGuideline.localStringByKey(bind_account)", IGGAccountManagementGuideline.localStringByKey(this, "bind_account"));
        // payment
        // push
        // features
    }

    static void report(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }
}
