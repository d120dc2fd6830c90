/*
 * Checks the shared SDK against a fresh backend for each test: setUp starts it on a temporary
 * folder, and tearDown stops it. Tests write the configs they need into that folder before
 * loading. Some tests also stop the backend midway to force the offline path, where initialize and
 * loadConfig must hand back the copy kept from the earlier successful load. Other tests cover
 * value observers, version parsing, the eastern-time parser and the backup-channel check.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK starts and loads its configs. */
@RunWith(RobolectricTestRunner.class)
public class IGGSDKFundamentalTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stopped in tearDown, and by some tests earlier than that.
     */
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTestSupport.startBackend(folder.getRoot());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** What initialize gave: the config or the backup, and the time. */
    private static final class InitResult {
        /**
         * Set by onInitialized; it stays null when onFailback ran instead.
         */
        IGGPrimaryAppConfig config;
        /**
         * Can stay null even on failback, when no copy has been kept yet.
         */
        IGGPrimaryAppConfigBackup backup;
        /**
         * Tells the two callbacks apart, because backup alone cannot: a failback on a fresh
         * install also leaves backup null.
         */
        boolean failedBack;
        IGGEasternStandardTime time;
    }

    private InitResult initialize() throws Exception {
        // Both callbacks store a new InitResult rather than the config itself, so a failback with
        // a null backup still ends the wait in await.
        final AtomicReference<InitResult> result = new AtomicReference<>();
        // Each call goes through setUpSdk, so the game id and data centers are reset before the
        // server_config load.
        CoreTestSupport.setUpSdk().initialize("server_config", new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig appConf, IGGEasternStandardTime est) {
                InitResult r = new InitResult();
                r.config = appConf;
                r.time = est;
                result.set(r);
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfBackup, IGGEasternStandardTime est) {
                InitResult r = new InitResult();
                r.backup = appConfBackup;
                r.failedBack = true;
                r.time = est;
                result.set(r);
            }
        });
        return CoreTestSupport.await(result);
    }

    @Test
    public void initializeLoadsThePrimaryConfigThenFallsBackToTheStoredCopy() throws Exception {
        CoreTestSupport.writeConfig(folder.getRoot(), "server_config",
                "{\"Misc\":{\"rating\":3},\"InformedConsent\":{\"mode\":\"popup\"}}");

        // The first load goes to the backend. The rating 3 and popup mode read from the file come
        // back as "3" and "popup".
        InitResult first = initialize();
        assertFalse(first.failedBack);
        assertTrue(first.config.getId() > 0);
        // The update time must use the form yyyy-MM-dd HH:mm:ss.
        assertTrue(first.config.getUpdateAt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(IGGSDKConstant.IGGAppSource.REMOTE, first.config.getSource());
        assertEquals("3", first.config.getAppRatingStatus());
        assertEquals("popup", first.config.getInformType());
        assertEquals("127.0.0.1", first.config.getClientIP());
        assertFalse(first.config.isLocalConfig());
        // The server time must be within a minute of the device clock; getTimestamp is in seconds,
        // hence the division by 1000.
        assertTrue(Math.abs(first.time.getTimestamp() - System.currentTimeMillis() / 1000) < 60);
        // Exactly one request reached the config path, so the load did not retry or fetch twice.
        assertEquals(1, backend.requests("/appconf/" + CoreTestSupport.GAME_ID + "/server_config").size());

        // With the server gone, the same load must fail back to the copy kept from the first run:
        // same id, same rating, now marked as local.
        backend.stop();
        InitResult second = initialize();
        assertTrue(second.failedBack);
        assertTrue(second.backup.appConf.isLocalConfig());
        assertEquals(first.config.getId(), second.backup.appConf.getId());
        assertEquals("3", second.backup.appConf.getAppRatingStatus());
    }

    @Test
    public void initializeOnAFreshInstallWithoutServerFailsBackWithNull() throws Exception {
        // Nothing was ever loaded, so the failback carries no backup, yet it still carries a
        // positive timestamp.
        backend.stop();
        InitResult result = initialize();
        assertTrue(result.failedBack);
        assertNull(result.backup);
        assertTrue(result.time.getTimestamp() > 0);
    }

    @Test
    public void loadConfigPostsTheNamedConfigAndFallsBackToItsStoredCopy() throws Exception {
        CoreTestSupport.setUpSdk();
        CoreTestSupport.writeConfig(folder.getRoot(), "event_config", "{\"level\":2}");
        final List<Object> posted = new ArrayList<>();
        // Records the object of every notification posted under app_config_notification.
        IGGNotificationCenter.Observer observer = new IGGNotificationCenter.Observer() {
            @Override
            public void onNotification(IGGNotification notification) {
                posted.add(notification.getObject());
            }
        };
        IGGNotificationCenter.sharedInstance().addObserver("app_config_notification", observer);
        // The notification center is shared, so the finally block removes the observer; otherwise
        // it would keep collecting in later tests.
        try {
            final AtomicReference<Object> loaded = new AtomicReference<>();
            IGGAppConfigService.AppConfigListener listener = new IGGAppConfigService.AppConfigListener() {
                @Override
                public void onAppConfigLoadFinished(IGGAppConfig config, IGGEasternStandardTime time) {
                    loaded.set(config);
                }

                @Override
                public void onAppConfigLoadFailed(IGGAppConfigBackup backup, IGGEasternStandardTime time,
                                                  IGGException exception) {
                    // A null backup would leave the reference null and stall await, so the
                    // exception is stored in its place.
                    loaded.set(backup == null ? exception : backup);
                }
            };
            new IGGAppConfigService().loadConfig("event_config", listener);
            IGGAppConfig config = (IGGAppConfig) CoreTestSupport.await(loaded);
            // The raw string is the file body byte for byte, and exactly one notification was
            // posted, carrying the same config.
            assertEquals("{\"level\":2}", config.getRawString());
            assertEquals(1, posted.size());
            assertEquals("{\"level\":2}", ((IGGAppConfig) posted.get(0)).getRawString());

            backend.stop();
            // Cleared so that await waits for the second load instead of returning the first
            // result.
            loaded.set(null);
            new IGGAppConfigService().loadConfig("event_config", listener);
            // Offline, the listener receives the kept copy marked as local; the cast fails if the
            // exception was stored instead.
            IGGAppConfigBackup backup = (IGGAppConfigBackup) CoreTestSupport.await(loaded);
            assertTrue(backup.appConf.isLocalConfig());
            assertEquals("{\"level\":2}", backup.appConf.getRawString());
        } finally {
            IGGNotificationCenter.sharedInstance().removeObserver("app_config_notification", observer);
        }
    }

    /** The modules' half (EventHub flushes the game stream) is in EventCollectionTest. */
    @Test
    public void setGameIdReachesObservers() {
        IGGSDKFundamental sdk = CoreTestSupport.setUpSdk();
        final List<String> heard = new ArrayList<>();
        IGGSDKObservior observer = new IGGSDKObservior() {
            @Override
            public void SDKValueChanged(String key, String value) {
                heard.add(key + "=" + value);
            }
        };
        // Added after setUpSdk, so the game id set there is not heard; only the one change below
        // is.
        sdk.addValueObservor(observer);
        try {
            sdk.setGameId("2000");
            // Exactly one notification, with key and value joined as gameId=2000.
            assertEquals(Collections.singletonList("gameId=2000"), heard);
        } finally {
            // The SDK is a singleton, so the observer is removed even when the assertion fails.
            sdk.removeValueObservor(observer);
        }
    }

    @Test
    public void getVersionSplitsTheSdkVersion() {
        // The SDK's own version is expected to split into 1, 0 and 0, with the qualified name and
        // extra info shown.
        IGGVersion version = IGGSDKFundamental.sharedInstance().getVersion();
        assertEquals("1", version.getMajor());
        assertEquals("0", version.getMinor());
        assertEquals("0", version.getPatch());
        assertEquals("1.0.0 Original Release", version.getQualifiedName());
        assertEquals("IGGSDK/1.0.0", version.getExtraInfo());
        // The SU2 suffix is expected to turn into a spelled-out unqualified name, and a two-part
        // version is expected to have an empty patch.
        assertEquals("Release with Supplemental Update 2", new IGGVersion("3.4.5 with SU2").getUnqualifiedName());
        assertEquals("", new IGGVersion("2.1").getPatch());
        // A two-part version with a suffix is expected to give an empty unqualified name.
        assertEquals("", new IGGVersion("2.1 with SU3").getUnqualifiedName());
    }

    @Test
    public void easternStandardTimeReadsAGivenFormatAtItsOwnOffset() {
        TimeZone device = TimeZone.getDefault();
        // The device zone is forced to UTC so the result shows the parser's own offset rather than
        // the device's. The finally block restores the device zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            IGGEasternStandardTime time = new IGGEasternStandardTime();
            time.initFromString("2020-01-01 00:00", "yyyy-MM-dd HH:mm");
            // 1577836800 is 2020-01-01 00:00 UTC, and 1577854800 is 18000 s (five hours) later. So
            // the string is read five hours behind UTC even though the device is on UTC.
            assertEquals(Long.valueOf(1577854800L), time.getTimestamp());
            // The output string adds seconds even though the input format had none.
            assertEquals("2020-01-01 00:00:00", time.getStringValue());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void shouldUpdateFromBackupChannelWithoutMetadataReports100106() throws Exception {
        CoreTestSupport.setUpSdk();
        final AtomicReference<IGGException> result = new AtomicReference<>();
        // A fresh config with no metadata. The callback must report that the update is not from
        // the backup channel, with error 100106 and base code 5001.
        new IGGPrimaryAppConfig().shouldUpdateFromBackupChannel(
                new IGGPrimaryAppConfig.IGGCheckApkUpdateChannelResultListener() {
                    @Override
                    public void onResult(IGGException exception, boolean fromBackupChannel) {
                        assertFalse(fromBackupChannel);
                        result.set(exception);
                    }
                });
        IGGException exception = CoreTestSupport.await(result);
        assertEquals("100106", exception.getCode());
        assertEquals("5001", exception.getBaseErrorCode());
    }
}
