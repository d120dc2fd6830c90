/*
 * Tests IGGMobileDeviceService and IGGMessageMarker against StubBackend. setUp starts the SDK
 * through PushRegistrationTest.startSdk and installs a guest IGGSession for
 * PushRegistrationTest.IGG_ID that expires an hour from now. Each test then reads the backend's
 * push.* tables or its request log. Result collects a listener's exception and value and blocks in
 * await until the exception arrives.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Marking opened notifications and the other device-server calls.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGMobileDeviceServiceTest {
    private Application app;
    private StubBackend backend;

    /** One listener callback's outcome. */
    static class Result<T> {
        /**
         * Both fields are volatile because the listener may run on a different thread from the
         * test's polling loop.
         */
        volatile IGGException exception;
        volatile T value;

        /**
         * value is written before exception on purpose. done() polls exception alone, and the
         * volatile write of exception makes the earlier value write visible to whichever thread
         * sees it.
         */
        void set(IGGException exception, T value) {
            this.value = value;
            this.exception = exception;
        }

        /**
         * A success also arrives as a non-null exception whose isNone() is true, so a non-null
         * exception marks any finished call, failed or not.
         */
        boolean done() {
            return exception != null;
        }

        Result<T> await() throws InterruptedException {
            AccountTestSupport.await(this::done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = PushRegistrationTest.startSdk(app);
        // The expiry is a string of epoch milliseconds one hour ahead: now plus 3600000.
        IGGSession.currentSession = IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, PushRegistrationTest.IGG_ID,
                "key", false, String.valueOf(System.currentTimeMillis() + 3600000), null, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> table(String name) {
        return (Map<String, Map<String, String>>) backend.store.get(name);
    }

    @Test
    public void anOpenedNotificationIsMarkedOnce() throws Exception {
        // The intent carries messageState "2", and the assertion below expects the server row's
        // q_status to be "3".
        Intent opened = new Intent().putExtra("messageId", "q7").putExtra("messageState", "2");
        IGGMessageMarker.onMessageUpdateState(opened);
        AccountTestSupport.await(() -> table("push.messages").containsKey("q7"));
        assertEquals("3", table("push.messages").get("q7").get("q_status"));

        // The handled intent reports nothing again: only the next message's mark follows.
        IGGMessageMarker.onMessageUpdateState(opened);
        // After the request for q8 is awaited, the count is 2: one request for q7, one for q8, and
        // none for the repeated q7 intent.
        IGGMessageMarker.onMessageUpdateState(new Intent().putExtra("messageId", "q8").putExtra("messageState", "2"));
        AccountTestSupport.await(() -> table("push.messages").containsKey("q8"));
        assertEquals(2, backend.requests("/api/set_msg_opened.php").size());
    }

    @Test
    public void deviceUserAndMessageTypesReachTheServer() throws Exception {
        IGGMobileDeviceService service = new IGGMobileDeviceService();
        Result<Void> registered = new Result<>();
        service.registerDevice("FCM", "r1", "", PushRegistrationTest.IGG_ID, "", e -> registered.set(e, null));
        assertTrue(registered.await().exception.isNone());

        Result<Void> updated = new Result<>();
        // Moves the device from r1 to r2 with status "1". Device rows are keyed "gameId/regId", so
        // the row is looked up under r2.
        service.updateRegisterDevice(new IGGMobileDeviceInfo("r1"), "r2", "1", e -> updated.set(e, null));
        assertTrue(updated.await().exception.isNone());
        assertEquals("1", table("push.devices").get(PushRegistrationTest.GAME_ID + "/r2").get("d_status"));

        Result<Void> user = new Result<>();
        // Sends the message types "3,4", which loadMessageTypes below reads back as two separate
        // strings.
        service.updateUser("3,4", e -> user.set(e, null));
        assertTrue(user.await().exception.isNone());
        // The nickname is the user's IGG id, as registerDevice sends it.
        assertEquals(PushRegistrationTest.IGG_ID,
                table("push.users").get(PushRegistrationTest.GAME_ID + "/" + PushRegistrationTest.IGG_ID).get("nickname"));

        Result<String[]> types = new Result<>();
        // types::set fits the listener's (exception, value) shape directly.
        service.loadMessageTypes(types::set);
        assertTrue(types.await().exception.isNone());
        assertArrayEquals(new String[]{"3", "4"}, types.value);
    }

    @Test
    public void messageTypesOfAGameWithoutAnyAreAnError() throws Exception {
        Result<String[]> types = new Result<>();
        new IGGMobileDeviceService().loadMessageTypes(types::set);
        // This backend never received updateUser, so the game has no types and the call fails with
        // code "210902".
        assertEquals("210902", types.await().exception.getCode());
    }

    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        // Stopping the backend before the call leaves the server unreachable, and the expected
        // code is "211002".
        backend.stop();
        Result<Void> registered = new Result<>();
        new IGGMobileDeviceService().registerDevice("FCM", "r1", "", PushRegistrationTest.IGG_ID, "",
                e -> registered.set(e, null));
        assertEquals("211002", registered.await().exception.getCode());
    }
}
