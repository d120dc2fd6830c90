/*
 * Runs SampleGameActivity under Robolectric after starting StubBackend with example/configs as its
 * config directory, then keeps the test alive while the SDK's callbacks are delivered.
 */
package com.syvitia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.stubs.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hosts the sample game under Robolectric: `mvn -q -Pexample test`. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void runSampleGame() throws Exception {
        System.setProperty("stubbackend.configDir", "example/configs");
        StubBackend.start();
        Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // lets the calls' callbacks arrive on the main looper
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // 300 rounds of idling plus a 10 ms sleep give background work about three seconds to
            // post its results.
            Thread.sleep(10);
        }
    }
}
