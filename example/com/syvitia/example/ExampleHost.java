package com.syvitia.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hosts the sample game under Robolectric: `mvn -q -Pexample test`. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void runSampleGame() {
        Robolectric.buildActivity(SampleGameActivity.class).setup().get();
    }
}
