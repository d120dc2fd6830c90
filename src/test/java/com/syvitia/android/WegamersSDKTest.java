/*
 * Tests the WegamersSDK entry points from a game's side under Robolectric: initialize, pause and
 * resume, the red dot listener, opening the community, and notice dialogs. A real WeGamersService
 * is built by hand and registered as the target of bindService, and runStartedServices replays
 * startService intents into it, since Robolectric performs neither step itself. Listener callbacks
 * are recorded as strings in calls, and waitFor idles the main looper until an expected string
 * appears. BrowserWebActivityTest reuses HOST, params and waitFor.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.client.aidl.IRemoteService;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.stubs.backend.WegamersRoutes;
import com.syvitia.wegamers.sns.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WegamersSDKTest {
    /**
     * The host prefix expected in every community and image URL; the tests compare strings against
     * it.
     */
    static final String HOST = "http://sns.wegamers.example";

    private StubBackend backend;
    private Application app;
    private Activity game;
    private ServiceController<WeGamersService> service;
    /**
     * Callback log in arrival order, such as "init" or "reddot true". It is cleared before a step
     * so that later checks see only that step's events.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The binding must be registered before any initialize call, because bindService finds the
        // service through the component registered here.
        newService(false);
        // As on a device: unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        // onDestroy drops the shared instance, as the first test checks, so every test begins with
        // a new WegamersSDK.
        WegamersSDK.getInstance().onDestroy();
        service.destroy();
        backend.stop();
    }

    /** The game's params, signed in to the community; null pieces are left unset. */
    static WeGamersSDKParams params(StubBackend backend, String account) {
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setGameAccountId(account);
        params.setSdkId("1051");
        // signIn creates the account's session on the backend and returns its key.
        // BrowserWebActivityTest replaces this key with "stale" to reach the error screen.
        params.setSessionkey(WegamersRoutes.signIn(backend, account));
        return params;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of a 20 ms sleep make up the ten seconds. The call after the loop decides the
        // result, so a condition that turns true on the last idle still passes.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * The system's side: the service that bindService() reaches and startService() commands. A
     * dying one's binder throws on unregistering, as a dead process's does.
     */
    private void newService(boolean dying) {
        // create runs onCreate but sends no start command. onBind(null) yields the binder that the
        // dying variant wraps.
        service = Robolectric.buildService(WeGamersService.class).create();
        IRemoteService binder = IRemoteService.Stub.asInterface(service.get().onBind(null));
        // For a dying service, the wrapper passes registration on to the real binder, but
        // unregistration throws DeadObjectException, a RemoteException. The SDK's pause path must
        // therefore cope with a failed unregister.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeGamersService.class),
                !dying ? binder.asBinder() : new IRemoteService.Stub() {
                    @Override
                    public void registerRemote(IRemoteCallback callback) throws RemoteException {
                        binder.registerRemote(callback);
                    }

                    @Override
                    public void unregisterRemote() throws RemoteException {
                        throw new DeadObjectException();
                    }
                });
    }

    /** Hands every started-service intent to the service, as the system would. */
    private void runStartedServices() {
        // Idling first lets queued work issue its startService calls. Each recorded intent is then
        // delivered in order, with flags 0 and startId 1, until none is left.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private WegamersSDK initialized(String account) throws Exception {
        // Sets fresh params for the account and a red dot listener before initialize, which must
        // return 0 now that every field is filled.
        WegamersSDK sdk = WegamersSDK.getInstance();
        sdk.setSdkParams(params(backend, account));
        sdk.setWGMsgReddotListener(isNew -> calls.add("reddot " + isNew));
        assertEquals(0, sdk.initialize(game, new WegamersSDK.WGSDKInitListener() {
            @Override
            public void onInitComplete() {
                calls.add("init");
            }

            @Override
            public void onShowEntrance(boolean show) {
                calls.add("entrance " + show);
            }
        }));
        // initialize is expected to start the service, and "init" arrives only after that intent
        // has been handled.
        runStartedServices();
        waitFor(() -> calls.contains("init"));
        return sdk;
    }

    @Test
    public void initializeChecksParamsThenCompletesAndSurvivesPauseResume() throws Exception {
        WegamersSDK sdk = WegamersSDK.getInstance();
        // The returned code moves from 6004 (no params) to 6000 (empty params), then 6001 once the
        // account is set and 6002 once the sdk id is set. None of these calls may start the
        // service.
        assertEquals(6004, sdk.initialize(game));
        WeGamersSDKParams params = new WeGamersSDKParams();
        sdk.setSdkParams(params);
        assertEquals(6000, sdk.initialize(game));
        params.setGameAccountId("p1");
        assertEquals(6001, sdk.initialize(game));
        params.setSdkId("1051");
        assertEquals(6002, sdk.initialize(game));
        assertNull(shadowOf(app).getNextStartedService());

        sdk = initialized("p1");
        // "entrance true" must be the very first callback, before "init".
        assertEquals("entrance true", calls.get(0));

        // After a pause the new connection registers its callback again.
        sdk.onPause();
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The old service is destroyed so the resumed SDK cannot reach it. The replacement's
        // unregister throws, which the second pause below runs into.
        service.destroy();
        newService(true);
        calls.clear();
        sdk.onResume();
        runStartedServices();
        waitFor(() -> calls.contains("init"));

        // And again after the service's process died, so that unregistering threw.
        sdk.onPause();
        service.destroy();
        newService(false);
        calls.clear();
        sdk.onResume();
        runStartedServices();
        waitFor(() -> calls.contains("init"));

        sdk.onDestroy();
        // After onDestroy, getInstance builds a new object; tearDown relies on this.
        assertNotSame(sdk, WegamersSDK.getInstance());
    }

    @Test
    public void newMessageLightsTheRedDotsAndOpeningClearsThem() throws Exception {
        WegamersSDK sdk = initialized("p2");
        // The start-up check has already reported that there is no new message.
        assertTrue(calls.contains("reddot false"));
        calls.clear();
        assertEquals(0, sdk.startBrowser(game));
        // Opening the community reports false to the listener and nothing else.
        assertEquals("[reddot false]", calls.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), started.getComponent().getClassName());
        BrowserWebActivity web = Robolectric.buildActivity(BrowserWebActivity.class, started).setup().get();
        View dot = web.findViewById(R.id.img_red_circle);
        assertEquals(View.GONE, dot.getVisibility());

        // A new message reaches the game's listener and the open web screen's avatar.
        WegamersRoutes.newMessage(backend, "p2");
        // The check runs through the service, so the started intents must be replayed before the
        // listener and the screen's avatar dot can light up.
        assertEquals(0, sdk.checkNewNoticeMessage(game));
        runStartedServices();
        waitFor(() -> calls.contains("reddot true") && dot.getVisibility() == View.VISIBLE);

        // The avatar opens the personal page and clears its dot.
        waitFor(() -> web.mModel != null);
        web.findViewById(R.id.rl_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void noticeDialogShowsTheNoticeOpensTheCommunityAndKeepsOutOfCombat() throws Exception {
        WegamersSDK sdk = initialized("p3");
        // Two notices are queued for p3. The store entry wg.notices.p3 holds the ones not yet
        // served, and each check takes one.
        WegamersRoutes.notice(backend, "p3", "Double XP weekend", HOST + "/img/notice.png", HOST + "/community/post/7");
        WegamersRoutes.notice(backend, "p3", "Guild war", HOST + "/img/war.png", HOST + "/community/post/8");

        // Combat starts after the check: the notice is not shown. Its message still reaches the
        // game (the red dot listener), and a dialog would be posted right after that.
        calls.clear();
        assertEquals(0, sdk.checkNewNoticeMessage(game));
        // Set after the check was made but before its intent is replayed; no dialog may appear for
        // this round.
        sdk.setInComBat(true);
        runStartedServices();
        // A red dot from the start-up check may come in late, so the served notice is waited for too.
        waitFor(() -> !calls.isEmpty() && ((List<?>) backend.store.get("wg.notices.p3")).size() < 2);
        // One notice was taken in this round and is not shown later. The next dialog shows Guild
        // war, so the notices are served in the order they were queued.
        assertEquals(1, ((List<?>) backend.store.get("wg.notices.p3")).size());
        // The extra idle flushes anything posted behind the listener call, so the null check
        // cannot pass merely by looking too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Double XP weekend is queued again, behind Guild war, which is still waiting.
        WegamersRoutes.notice(backend, "p3", "Double XP weekend", HOST + "/img/notice.png", HOST + "/community/post/7");
        assertEquals(0, sdk.checkNewNoticeMessage(game));
        runStartedServices();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Guild war", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("View", ((TextView) dialog.findViewById(R.id.txt_view_notice)).getText().toString());
        ImageView image = dialog.findViewById(R.id.iv_img);
        // The image loads asynchronously from its URL, so the test waits for the drawable.
        waitFor(() -> image.getDrawable() != null);

        // Closed with Back, it lets the next notice open.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The fresh check after the cancel must open a different dialog. An identical one would
        // mean no new dialog was shown.
        assertEquals(0, sdk.checkNewNoticeMessage(game));
        runStartedServices();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog next = ShadowDialog.getLatestDialog();
        assertEquals("Double XP weekend", ((TextView) next.findViewById(R.id.tv_content)).getText().toString());
        next.findViewById(R.id.txt_view_notice).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), started.getComponent().getClassName());
        // The View button starts the web screen with the notice's detail URL and the notice JSON
        // as extras.
        assertEquals(HOST + "/community/post/7", started.getStringExtra(BrowserWebActivity.EXTRA_SNS_DETAILS_URL));
        assertTrue(started.getStringExtra(BrowserWebActivity.EXTRA_SNS_NOTICE_JSON).contains("Double XP weekend"));
        // The web screen reports the notice click once logged in.
        Robolectric.buildActivity(BrowserWebActivity.class, started).setup();
        waitFor(() -> WegamersRoutes.stats(backend).size() == 1);
        assertEquals("TagPushDiscussionClickMsg", WegamersRoutes.stats(backend).get(0).get("event").getAsString());
    }
}
