/*
 * Stand-in for AndroidX appcompat's AppCompatActivity (an AAR Maven cannot put on the class
 * path): the platform Activity with the one AppCompat call the community screen makes.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
