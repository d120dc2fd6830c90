/*
 * Shared setup for the account, rating and battle tests. start() brings up a StubBackend and
 * configures the IGGSDKFundamental singleton, so it must run before any SDK call in a test.
 * signInGuest() and code() seed or read the backend's member and code stores. await() waits for
 * asynchronous SDK callbacks by idling the Robolectric main looper, so tests can read results
 * without blocking that looper forever.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.stubs.backend.store.MemberStore;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the stand-in backend and sets the SDK up the way a game does. */
public final class AccountTestSupport {
    /**
     * Device id that start() registers with the SDK; tests pass it to signInGuest when they want
     * the default device.
     */
    public static final String DEVICE = "device-1";

    private AccountTestSupport() {
    }

    /**
     * Starts the backend before configuring the singleton. It clears IGGSession.currentSession so
     * a session left by an earlier test never carries into the next one.
     */
    public static StubBackend start() throws Exception {
        StubBackend backend = StubBackend.start();
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        sdk.setApplication((Application) RuntimeEnvironment.getApplication());
        sdk.setGameId("1051029902");
        sdk.setSecretKey("secret");
        sdk.setRegionalCenter(IGGSDKConstant.IGGIDC.SG);
        IGGSDKFundamental.IGGDeviceIdInfo device = new IGGSDKFundamental.IGGDeviceIdInfo();
        device.uuid = DEVICE;
        sdk.setDeviceRegisterId(device);
        IGGSession.currentSession = null;
        return backend;
    }

    /** A guest member that the stand-in holds, signed in as the current session. */
    public static IGGSession signInGuest(StubBackend backend, String device) {
        // Creates a guest member bound to the given device. The session's expiry is the current
        // time plus 3600000 ms (one hour), passed as a decimal string, so the session starts out
        // valid.
        MemberStore.Member member = MemberStore.of(backend).create("guest", device);
        IGGSession.currentSession = IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, member.iggId,
                member.accessToken, true, "" + (System.currentTimeMillis() + 3600000), null, device);
        return IGGSession.currentSession;
    }

    /** The verification code the stand-in "sent" to an email or phone number. */
    public static String code(StubBackend backend, String target) {
        // Returns null when no code has been stored for that email or phone number.
        return (String) backend.store.get("account.code." + target);
    }

    /** Idles the main looper until the value arrives (at most 20 s). */
    public static <T> T await(AtomicReference<T> value) throws InterruptedException {
        // A callback that stores null never counts as arrival, because only a non-null value ends
        // the wait.
        await(() -> value.get() != null);
        return value.get();
    }

    /** Idles the main looper until done holds (at most 20 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass runs the tasks queued on the main looper so callbacks posted there fire, then
        // sleeps 10 ms so background threads can progress. After the deadline the assertion fails
        // the test instead of letting it hang.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not done in time", done.getAsBoolean());
    }

    /** The server code under an SDK error. */
    public static String serverCode(com.syvitia.sdk.error.IGGException e) {
        // Null when the SDK error wraps no server exception.
        return e.getUnderlyingException() == null ? null : e.getUnderlyingException().getCode();
    }
}
