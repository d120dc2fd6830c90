/*
 * Sets up the SDK singleton and a StubBackend the way a game does, then adds helpers that create a
 * signed-in guest and post real-name data for that guest. start must run first: it sets the
 * backend's config directory before starting it and fills in the game ID, secret key and data
 * centers that later SDK calls read. signIn then installs a session for a new member, and
 * submitRealName posts the verification form for that member's ID over plain HTTP.
 */
package com.syvitia.sdk.compliance;

import android.app.Application;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.stubs.backend.store.MemberStore;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The SDK set up as a game does, against the stand-in backend, with a signed-in member. */
public final class FeaturesTestSupport {

    public static final String GAME_ID = "1051029902";

    private FeaturesTestSupport() {
    }

    public static StubBackend start(String configDir) throws Exception {
        // Set before StubBackend.start is called so the value is already in place when the backend
        // starts; tests pass a TemporaryFolder root where they write their JSON configs.
        System.setProperty("stubbackend.configDir", configDir);
        StubBackend backend = StubBackend.start();
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        sdk.setApplication((Application) RuntimeEnvironment.getApplication());
        sdk.setGameId(GAME_ID);
        sdk.setSecretKey("secret");
        sdk.setRegionalCenter(IGGSDKConstant.IGGIDC.SG);
        sdk.setDataCenter(IGGSDKConstant.IGGIDC.SG);
        return backend;
    }

    /** A new guest member of the backend, made the current session. */
    public static String signIn(StubBackend backend) {
        // System.nanoTime gives each call a different device key.
        MemberStore.Member member = MemberStore.of(backend).create("guest", "device-" + System.nanoTime());
        // The expiry is passed as a string of epoch milliseconds one hour ahead, that is now plus
        // 3600000.
        IGGSession.currentSession = IGGSession.generateSession(IGGSDKConstant.IGGLoginType.GUEST, member.iggId,
                member.accessToken, false, "" + (System.currentTimeMillis() + 3600000), null, null);
        return member.iggId;
    }

    /** Submits the verification page's form for the member, with a resident ID for the birth date. */
    public static void submitRealName(String iggId, LocalDate birth) throws Exception {
        // The first 17 characters are a fixed six-digit prefix, the birth date as yyyyMMdd and
        // "123"; for example 2012-05-04 gives 11010520120504123.
        String id = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The check character is the weighted digit sum modulo 11, used as an index into this
        // table; a remainder of 2 appends 'X'.
        id += "10X98765432".charAt(sum % 11);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.sg.vendor.example/realname/submit").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("alliance_id=" + iggId + "&name=" + URLEncoder.encode("张三", "UTF-8") + "&id_number=" + id)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the answer; the code itself is
        // ignored.
        connection.getResponseCode();
        connection.disconnect();
    }
}
