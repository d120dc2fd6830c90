/*
 * Checks IGGAdwordsEventReporter's install and sign-up reports against the StubBackend. The test
 * sets an Android ID, installs the com.google.android.gms package in Robolectric's package
 * manager, and then reads back the /adwords.php requests the backend received. The report helper
 * calls reportInstallation when no IGG ID is given and reportSigningUp otherwise, and returns the
 * exception passed to the callback. Requests accumulate across the steps, so the indexes into
 * backend.requests follow the order of the calls.
 */
package com.syvitia.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.compliance.FeaturesTestSupport;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGAdwordsEventReporterTest {

    private StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    private IGGException report(IGGAdwordsEventReporter reporter, String iggId) throws Exception {
        AtomicReference<IGGException> result = new AtomicReference<>();
        if (iggId == null) {
            reporter.reportInstallation(result::set);
        } else {
            reporter.reportSigningUp(iggId, result::set);
        }
        return AccountTestSupport.await(result);
    }

    @Test
    public void reportsInstallationAndSigningUp() throws Exception {
        // The temporary directory only serves as the config directory; this test writes no config.
        backend = FeaturesTestSupport.start(System.getProperty("java.io.tmpdir"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "9774d56d682e549c");
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The package is registered with Robolectric's package manager, so the device appears to
        // have it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        IGGAdwordsEventReporter reporter = new IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC.SG);

        assertTrue(report(reporter, null).isNone());
        StubBackend.Request sent = backend.requests("/adwords.php").get(0);
        assertEquals("stats.sg.vendor.example", sent.host);
        assertEquals("install", sent.param("event_type"));
        assertEquals(FeaturesTestSupport.GAME_ID, sent.param("gid"));
        assertEquals("1", sent.param("step"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest("9774d56d682e549c".getBytes(StandardCharsets.UTF_8));
        // muid is the MD5 of the Android ID, encoded as URL-safe Base64 without padding.
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(md5), sent.param("muid"));

        // the server records an install once
        IGGException again = report(reporter, null);
        // The repeated install fails with 280103, which wraps an underlying -10.
        assertEquals("280103", again.getCode());
        assertEquals("-10", again.getUnderlyingException().getCode());
        // another device with Play services records its own install
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "second");
        // With a different Android ID the install is accepted again.
        assertTrue(report(reporter, null).isNone());

        assertTrue(report(reporter, "100000001").isNone());
        // Index 3 is the fourth request: three installs, then the sign-up.
        assertEquals("100000001", backend.requests("/adwords.php").get(3).param("iggid"));
        // An empty or non-numeric ID must throw at the call itself; the count staying at 4 shows
        // that no request was sent.
        for (String bad : new String[]{"", "12a"}) {
            try {
                reporter.reportSigningUp(bad, e -> fail());
                fail("must throw for '" + bad + "'");
            } catch (Exception expected) {
                assertEquals(4, backend.requests("/adwords.php").size());
            }
        }
    }
}
