/*
 * Feeds one push through each receiving path by building the service in Robolectric with the push
 * intent and calling startCommand. The paths are FCM, ADM, GCM through its broadcast receiver, and
 * GeTui. Each test expects exactly one notification with the subclass's title and the message
 * text, and an immutable content intent. It also expects exactly one broadcast with
 * MESSAGE_CENTER_ACTION carrying the message. The service subclasses supply title and icon, and
 * setUp gives the package a launcher activity. The FCM test also checks the opened-message report
 * and that a message the game handles itself gets no notification.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.igexin.sdk.GTIntentService;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A push delivered to each service shows a notification and reaches the message center.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceivingTest {
    /**
     * The broadcast action that carries each message to the message center. It is matched exactly,
     * so its spelling must stay as written.
     */
    private static final String MESSAGE_CENTER_ACTION = "action.IGGNotification_message_rceiver";

    private Application app;
    private StubBackend backend;

    public static class LaunchActivity extends Activity {
    }

    public static class FcmService extends IGGFCMMessagingService {
        @Override
        protected IGGPushMessageHandler getIGGPushMessageHandler() {
            // Overrides title and icon. The title lets assertShown tell which service posted the
            // notification.
            return new IGGPushMessageHandler(this) {
                @Override
                protected String notificationTitle() {
                    return "FCM";
                }

                @Override
                protected int notificationIcon() {
                    // A platform drawable, since a notification needs an icon resource.
                    return android.R.drawable.star_on;
                }
            };
        }
    }

    public static class GcmService extends IGGGCMIntentService {
        @Override
        protected int notificationIcon(Context context) {
            return android.R.drawable.star_on;
        }

        @Override
        protected String notificationTitle(Context context) {
            return "GCM";
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = PushRegistrationTest.startSdk(app);
        PackageManager pm = app.getPackageManager();
        ComponentName launcher = new ComponentName(app, LaunchActivity.class);
        // Robolectric's package manager knows only what the test adds. This registers
        // LaunchActivity with a MAIN/LAUNCHER filter, so a lookup of the package's launch activity
        // finds it.
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, main);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private List<Notification> notifications() {
        // Reads every notification posted through the shadow NotificationManager during the test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private long messageCenterBroadcasts(String msg) {
        // Counts sent broadcasts that have the message-center action and whose "msg" extra equals
        // msg. shadowOf(app) records every broadcast sent in the test.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> MESSAGE_CENTER_ACTION.equals(i.getAction()) && msg.equals(i.getStringExtra("msg"))).count();
    }

    private void assertShown(String title, String msg) throws InterruptedException {
        // Polls for exactly one notification because display may finish after startCommand
        // returns; any other count times out.
        AccountTestSupport.await(() -> notifications().size() == 1);
        assertEquals(title, notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(msg, notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // Android 12 and later refuse a pending intent that does not state its mutability.
        assertTrue(shadowOf(notifications().get(0).contentIntent).isImmutable());
        assertEquals(1, messageCenterBroadcasts(msg));
    }

    @Test
    public void fcmMessageIsShownUnlessTheGameHandlesIt() throws Exception {
        // "from" gives the sender, "msg" the text, and "m_qid" the message id that is later
        // reported to the server.
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("from", "398148327461").putExtra("msg", "Your troops are ready").putExtra("m_qid", "q1");
        // Runs startCommand with flags 0 and start id 1; the second delivery below uses start id
        // 2.
        Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);
        assertShown("FCM", "Your troops are ready");
        // Displaying the message is followed by a set_msg_opened.php request carrying qid q1.
        AccountTestSupport.await(() -> !backend.requests("/api/set_msg_opened.php").isEmpty());
        assertEquals("q1", backend.requests("/api/set_msg_opened.php").get(0).param("qid"));

        IGGSDKFundamental.sharedInstance().setPushMessageCustomHandle(app, true);
        // putExtra changes the same Intent, so this delivery keeps m_qid q1 with new text. With
        // custom handling on, the message still reaches the message center once, but no second
        // notification appears.
        Robolectric.buildService(FcmService.class, push.putExtra("msg", "Handled by the game")).create().startCommand(0, 2);
        assertEquals(1, messageCenterBroadcasts("Handled by the game"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void admMessageIsShown() throws Exception {
        Intent push = new Intent(ADMMessageHandlerBase.ACTION_RECEIVE).putExtra("msg", "Castle attacked").putExtra("m_qid", "q2");
        // AdmService from PushRegistrationTest supplies the title "ADM".
        Robolectric.buildService(PushRegistrationTest.AdmService.class, push).create().startCommand(0, 1);
        assertShown("ADM", "Castle attacked");
    }

    @Test
    public void gcmMessageReachesTheServiceThroughTheReceiver() throws Exception {
        // The service must be known to the package manager for the receiver's start request to
        // resolve.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, GcmService.class));
        // Sending to this package only keeps the broadcast within the app. The receiver's start
        // request is only recorded by Robolectric, so the test runs it itself below.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg", "Harvest done").putExtra("m_qid", "q3"));
        AccountTestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
        // The recorded start intent is run through a real GcmService instance.
        Robolectric.buildService(GcmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertShown("GCM", "Harvest done");
    }

    @Test
    public void geTuiTransmitMessageIsShown() throws Exception {
        // GeTui delivers the message as a JSON byte-array payload rather than separate extras, and
        // the shown text comes from its msg field.
        byte[] payload = "{\"msg\":\"Event starts\",\"m_qid\":\"q4\"}".getBytes(StandardCharsets.UTF_8);
        Intent push = new Intent(app, PushRegistrationTest.GeTuiService.class)
                .setAction(GTIntentService.ACTION_MESSAGE_DATA).putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        Robolectric.buildService(PushRegistrationTest.GeTuiService.class, push).create().startCommand(0, 1);
        assertShown("GeTui", "Event starts");
    }
}
