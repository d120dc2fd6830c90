/*
 * Drives device registration for FCM, ADM, GCM and GeTui through each push singleton's initialize,
 * and checks the backend's push.devices rows. A shared BroadcastReceiver collects the service
 * states each singleton broadcasts, and tests wait for PUSH_SERVICE_INIT_SUCCESS or
 * PUSH_SERVICE_UNINIT_SUCCESS in that list. Registration is confirmed by waiting for
 * IGGPushNotificationProfile's current reg id, then reading the row keyed "gameId/regId". When ADM
 * or GeTui hand their id over through a started service, the test takes Robolectric's recorded
 * start intent and runs it through a subclass. startSdk and install are shared with the other push
 * tests.
 */
package com.syvitia.sdk.push;

import static com.syvitia.sdk.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.amazon.device.messaging.ADM;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device registration for each push service, from its public entry, against the stand-ins.
 * Each push singleton is used by one test only, since it keeps the application it was made with.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    static final String GAME_ID = "1051029902";
    static final String IGG_ID = "2100000001";

    private Application app;
    private StubBackend backend;
    /**
     * Written by the receiver and read by the polling await on the test side; a copy-on-write list
     * lets both run without locking.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the state extra is recorded as 0.
            states.add(intent.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0));
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = startSdk(app);
        IGGSession.currentSession = IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, IGG_ID, "key",
                false, String.valueOf(System.currentTimeMillis() + 3600000), null, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setGameId is called only when the id differs. The FCM test shows that changing the game id
     * makes a registered device register again under the new id.
     */
    static StubBackend startSdk(Application app) throws Exception {
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        sdk.setApplication(app);
        if (!GAME_ID.equals(sdk.getGameId())) {
            sdk.setGameId(GAME_ID);
        }
        // Each call starts its own backend, and callers stop it in their tearDown.
        return StubBackend.start();
    }

    /**
     * A PackageInfo with only a name makes the package manager report that package as installed,
     * which the FCM and GCM tests need for the Google packages.
     */
    static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> device(String gameId, String regId) {
        return ((Map<String, Map<String, String>>) backend.store.get("push.devices")).get(gameId + "/" + regId);
    }

    private void assertRegistered(IGGPushType type, String regId) throws InterruptedException {
        // The success state is told before the registration is stored.
        await(() -> regId.equals(new IGGPushNotificationProfile(app).currentRegId()));
        Map<String, String> device = device(GAME_ID, regId);
        assertEquals(type.toString(), device.get("d_type"));
        assertEquals(IGG_ID, device.get("iggid"));
        // "US" and "EN" match the default locale of the Robolectric environment.
        assertEquals("US", device.get("d_country"));
        assertEquals("EN", device.get("d_language"));
    }

    @Test
    public void fcmRegistersOnceUnlessForcedOrChangedAndUnregistersOnUninitialize() throws Exception {
        install(app, "com.google.android.gms");
        IGGFCMPushNotification push = IGGFCMPushNotification.sharedInstance();
        push.registerReceiver(stateReceiver);
        push.initialize(IGG_ID);
        await(() -> states.contains(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS));
        // The token is read from FirebaseInstanceId, the same source the registration took it
        // from.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertRegistered(IGGPushType.FCM, token);

        // Registering the stored token again without a reason to force it sends nothing, so the
        // request count stays at 1.
        push.register(token, "");
        assertEquals(1, backend.requests("/api/register_device.php").size());
        // An expired session is dropped by the sign-in code, which forces the next registration.
        IGGLogin.sharedInstance();
        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("session_has_been_expired", IGGSession.currentSession));
        push.register(token, "");
        await(() -> backend.requests("/api/register_device.php").size() == 2);

        // Changing the game id triggers a registration under the new id; that third request is
        // counted below.
        IGGSDKFundamental.sharedInstance().setGameId("1051029903");
        await(() -> device("1051029903", token) != null);

        // uninitialize removes the row for the current game id without a new register_device
        // request. It then reports PUSH_SERVICE_UNINIT_SUCCESS and clears the stored reg id to "".
        push.uninitialize();
        await(() -> states.contains(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS));
        assertNull(device("1051029903", token));
        assertEquals(3, backend.requests("/api/register_device.php").size());
        assertEquals("", new IGGPushNotificationProfile(app).currentRegId());
    }

    public static class AdmService extends IGGADMIntentService {
        @Override
        protected int notificationIcon(Context context) {
            return android.R.drawable.star_on;
        }

        @Override
        protected String notificationTitle(Context context) {
            return "ADM";
        }
    }

    @Test
    public void admRegistersTheIdThatAdmDelivers() throws Exception {
        // The ADM path is run on a device that reports Amazon as its manufacturer.
        ShadowBuild.setManufacturer("Amazon");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, AdmService.class));
        IGGADMPushNotification push = IGGADMPushNotification.sharedInstance();
        push.registerReceiver(stateReceiver);
        push.initialize(IGG_ID);
        // initialize asks to start the ADM service, and Robolectric only records that intent. The
        // test runs it through AdmService, which is where the registration id arrives.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AdmService.class, registration).create().startCommand(0, 1);
        await(() -> states.contains(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS));
        // The expected id is read back from ADM itself.
        assertRegistered(IGGPushType.ADM, new ADM(app).getRegistrationId());
    }

    @Test
    public void gcmRegistersTheIdForTheSender() throws Exception {
        install(app, "com.google.android.gms");
        install(app, "com.google.android.gsf");
        // The sender id is set before initialize. The resulting registration id is not known to
        // the test, so it is taken from the first register_device request's d_regid.
        IGGSDKFundamental.sharedInstance().setGCMSenderId("398148327461");
        IGGGCMPushNotification push = IGGGCMPushNotification.sharedInstance();
        push.registerReceiver(stateReceiver);
        push.initialize(IGG_ID);
        await(() -> states.contains(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS));
        assertRegistered(IGGPushType.GCM, backend.requests("/api/register_device.php").get(0).param("d_regid"));
    }

    public static class GeTuiService extends IGGGeTuiIntentService {
        @Override
        protected int notificationIcon(Context context) {
            return android.R.drawable.star_on;
        }

        @Override
        protected String notificationTitle(Context context) {
            return "GeTui";
        }
    }

    @Test
    public void geTuiRegistersTheClientIdThatGeTuiDelivers() throws Exception {
        IGGGeTuiPushNotification push = IGGGeTuiPushNotification.sharedInstance();
        push.registerReceiver(stateReceiver);
        // The recorded start intent carries a "clientid" extra, which GeTuiService receives when
        // the test runs it.
        push.initialize(IGG_ID, android.app.Service.class, GeTuiService.class);
        Intent clientId = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GeTuiService.class, clientId).create().startCommand(0, 1);
        await(() -> states.contains(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS));
        assertRegistered(IGGPushType.GETUI, clientId.getStringExtra("clientid"));

        // A second delivery copies the intent with clientid "c2" and start id 2. The new row
        // records the first client id in d_old_regid.
        Robolectric.buildService(GeTuiService.class, new Intent(clientId).putExtra("clientid", "c2")).create().startCommand(0, 2);
        await(() -> device(GAME_ID, "c2") != null);
        assertEquals(clientId.getStringExtra("clientid"), device(GAME_ID, "c2").get("d_old_regid"));
    }
}
