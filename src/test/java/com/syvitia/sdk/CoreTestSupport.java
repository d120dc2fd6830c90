/*
 * Starts a backend on a temporary directory, sets up the shared SDK singleton with a fixed game id
 * and keys, and waits for asynchronous callbacks by idling the Robolectric main looper. Tests call
 * startBackend first. They write configs into the same directory with writeConfig, then call
 * setUpSdk, and hand the callback's AtomicReference to await.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.stubs.backend.StubBackend;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Starts the stand-in backend and sets the SDK up the way a game does. */
public final class CoreTestSupport {

    public static final String GAME_ID = "1051029902";

    private CoreTestSupport() {
    }

    public static StubBackend startBackend(File configDir) throws Exception {
        // The directory goes through a system property, which is set before start runs.
        System.setProperty("stubbackend.configDir", configDir.getPath());
        return StubBackend.start();
    }

    static void writeConfig(File configDir, String name, String body) throws Exception {
        // Files.write creates the file or truncates it, so writing the same name again replaces
        // the earlier body.
        Files.write(new File(configDir, name + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    public static IGGSDKFundamental setUpSdk() {
        // The instance is shared across tests, so each call sets the game id back to GAME_ID even
        // if an earlier test changed it.
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        sdk.setApplication(RuntimeEnvironment.getApplication());
        sdk.setGameId(GAME_ID);
        sdk.setSecretKey("secret");
        sdk.setRegionalCenter(IGGSDKConstant.IGGIDC.SG);
        sdk.setDataCenter(IGGSDKConstant.IGGIDC.SG);
        return sdk;
    }

    /** Idles the main looper until the value arrives (at most 20 s). */
    public static <T> T await(AtomicReference<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // A null value counts as "not arrived", so callers must wrap results that can themselves
        // be null. The loop checks every 10 ms and gives up after 20 s.
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", value.get());
        return value.get();
    }
}
