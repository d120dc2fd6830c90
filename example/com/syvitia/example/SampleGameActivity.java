package com.syvitia.example;

import android.app.Activity;
import android.os.Bundle;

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
        // wegamers
        com.syvitia.android.core.model.WeGamersSDKParams wgParams = new com.syvitia.android.core.model.WeGamersSDKParams();
        wgParams.setGameAccountId("10001");
        wgParams.setSdkId("1051");
        wgParams.setSessionkey("session-key-from-the-game-sign-in");
        com.syvitia.android.WegamersSDK.getInstance().setSdkParams(wgParams);
        report("WegamersSDK.initialize", com.syvitia.android.WegamersSDK.getInstance().initialize(this));
        // core
        // eventcollection
        // account
        // payment
        // push
        // features
    }

    static void report(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }
}
