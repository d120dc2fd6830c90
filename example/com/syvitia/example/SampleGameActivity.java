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
