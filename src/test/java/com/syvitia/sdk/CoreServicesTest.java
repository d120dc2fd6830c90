/*
 * Exercises the core SDK services against a StubBackend backed by a temporary folder: the login
 * and ad statistics logs, the URL bundle with its SSO token, a signed UMS call, file upload and
 * download, and session persistence. setUp starts the backend, prepares the SDK through
 * CoreTestSupport and registers device-1 as the device id, which later appears in requests.
 * Asynchronous services report through listeners that fill an AtomicReference, and
 * CoreTestSupport.await blocks until it is set, so each test reads as straight-line code. Several
 * tests replace IGGSession.currentSession to drive a service into its failure branch.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.log.IGGLogger;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.stubs.backend.store.MemberStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The core services that the feature areas call. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubBackend backend;
    private IGGSDKFundamental sdk;

    @Before
    public void setUp() throws Exception {
        backend = CoreTestSupport.startBackend(folder.getRoot());
        sdk = CoreTestSupport.setUpSdk();
        // Later requests send this id: the UMS test checks it as the udid parameter and the
        // IGG-UDID header, and signIn registers the same value with the member.
        IGGSDKFundamental.IGGDeviceIdInfo device = new IGGSDKFundamental.IGGDeviceIdInfo();
        device.uuid = "device-1";
        sdk.setDeviceRegisterId(device);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private IGGSession signIn() {
        // Creates a guest member on the backend for device-1. A session is then built from the
        // member's id and token, with an expiry one hour ahead, given in milliseconds as text.
        MemberStore.Member member = MemberStore.of(backend).create("guest", "device-1");
        IGGSession.currentSession = IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, member.iggId,
                member.accessToken, true, "" + (System.currentTimeMillis() + 3600000), null, "device-1");
        return IGGSession.currentSession;
    }

    private static IGGException loginLog(IGGLogger logger, boolean ad) throws InterruptedException {
        // Both log calls report a single IGGException, and isNone marks success. The listener
        // stores that exception, and await returns it once it is set.
        final AtomicReference<IGGException> result = new AtomicReference<>();
        if (ad) {
            logger.adLog("google", "ad-1", result::set);
        } else {
            logger.loginLog("token-1", "guest", result::set);
        }
        return CoreTestSupport.await(result);
    }

    @Test
    public void loginLogAndAdLogReportTheStatisticsReplies() throws Exception {
        IGGSession session = signIn();
        IGGLogger logger = new IGGLogger(IGGSDKConstant.IGGIDC.SG);
        // Success comes first, with the member's session. The first request's userid, ad_str and
        // host show what loginLog sends and where it sends it.
        assertTrue(loginLog(logger, false).isNone());
        assertTrue(loginLog(logger, true).isNone());
        List<StubBackend.Request> reports = backend.requests("/loginlog.php");
        assertEquals(session.getIGGId(), reports.get(0).param("userid"));
        assertEquals("token-1", reports.get(0).param("ad_str"));
        assertEquals("stats-d.example", reports.get(0).host);

        // An id the backend does not know. Failures come in pairs: 2701xx for loginLog and 2702xx
        // for adLog, with the same last digit. Here the last digit is 01; an empty game id gives
        // 03 and a stopped backend gives 02. getBaseErrorCode carries the underlying code.
        IGGSession.currentSession = IGGSession.generateSession(IGGSDKConstant.IGGLoginType.GUEST, "42", "k", true,
                "", null, null);
        IGGException unknownUser = loginLog(logger, false);
        assertEquals("270101", unknownUser.getCode());
        assertEquals("2", unknownUser.getBaseErrorCode());
        assertEquals("270201", loginLog(logger, true).getCode());

        sdk.setGameId("");
        IGGException notJson = loginLog(logger, false);
        assertEquals("270103", notJson.getCode());
        assertEquals("301", notJson.getBaseErrorCode());
        assertEquals("270203", loginLog(logger, true).getCode());

        // With the backend stopped, the request itself fails.
        backend.stop();
        IGGException failed = loginLog(logger, false);
        assertEquals("270102", failed.getCode());
        assertEquals("4000", failed.getBaseErrorCode());
        assertEquals("270202", loginLog(logger, true).getCode());
    }

    private static String[] url(int which) throws InterruptedException {
        final AtomicReference<String[]> result = new AtomicReference<>();
        // The listener keeps the error code and the URL together, so the URL returned on failure
        // can be compared as well.
        IGGURLBundle.IGGURLBundleListener listener = (e, url) -> result.set(new String[]{e.getCode(), url});
        IGGURLBundle bundle = IGGURLBundle.sharedInstance();
        switch (which) {
            case 0: bundle.forumURL(listener); break;
            case 1: bundle.livechatURL(listener); break;
            case 2: bundle.paymentLivechatURL(listener); break;
            default: bundle.serviceURL(listener); break;
        }
        return CoreTestSupport.await(result);
    }

    @Test
    public void urlBundleAddsTheSessionsSsoTokenOrReports340102() throws Exception {
        IGGSession session = signIn();
        String base = "http://portal-sg.vendor.example/game/";
        String[] forum = url(0);
        assertEquals("0", forum[0]);
        // 11 is the length of "&sso_token=", so token is the rest of the URL. The backend's store
        // maps it back to the member's id.
        String token = forum[1].substring(forum[1].indexOf("&sso_token=") + 11);
        assertEquals(session.getIGGId(), backend.store.get("sso_token:" + token));
        assertEquals(base + "forum/" + CoreTestSupport.GAME_ID + "?uid=" + session.getIGGId() + "&sso_token=" + token,
                forum[1]);
        // The same token must appear in all four URLs, and only one sso_token request may reach
        // the backend.
        assertTrue(url(1)[1].startsWith(base + "livechat/" + CoreTestSupport.GAME_ID + "?uid=" + session.getIGGId()
                + "&sso_token=" + token + "&username=" + session.getIGGId() + "&game_info="));
        assertTrue(url(2)[1].startsWith(base + "livechat/" + CoreTestSupport.GAME_ID + "/payment?uid="));
        assertTrue(url(3)[1].startsWith(base + "service/" + CoreTestSupport.GAME_ID + "?mobile=1&login=1&sso_token=" + token));
        assertEquals("the token is kept while valid", 1, backend.requests("/client/sso_token").size());

        // A session whose access key the backend rejects. The forum URL comes back without
        // sso_token, and the error code is 340102.
        IGGSession.currentSession = IGGSession.generateSession(IGGSDKConstant.IGGLoginType.GUEST, session.getIGGId(),
                "unknown-key", true, "", null, null);
        String[] failed = url(0);
        assertEquals("340102", failed[0]);
        assertEquals(base + "forum/" + CoreTestSupport.GAME_ID + "?uid=" + session.getIGGId(), failed[1]);
    }

    @Test
    public void aUmsCallCarriesItsParametersAndTheCommonOnes() throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        // Built from the UMS rule for client/member/guest. The X-Call header and the lang
        // parameter belong to this call; udid, game_id and sign are checked as the parameters
        // IGGServiceCall adds.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        sdk.getApplication(), IGGRuleType.UMS, "client/member/guest"))
                .heads(Collections.singletonMap("X-Call", "1"))
                .parameters(Collections.singletonMap("lang", "en"))
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener((e, raw) -> reply.set(e.getCode() + " " + raw))
                .build();
        new IGGServiceCall(sdk.getApplication(), sdk.getGameId(), sdk.getSecretKey())
                .call(request, new IGGCGIServiceLegacyRequest());
        // The listener joins the code and the raw body with a space, so a split with limit 2 keeps
        // any spaces inside the JSON body.
        String[] result = CoreTestSupport.await(reply).split(" ", 2);
        assertEquals("0", result[0]);
        JSONObject data = new JSONObject(result[1]).getJSONObject("data");
        assertEquals("guest", data.getJSONObject("token_info").getString("type"));

        StubBackend.Request received = backend.requests("/client/member/guest").get(0);
        assertEquals("cgi.sg.vendor.example", received.host);
        assertEquals("en", received.param("lang"));
        assertEquals("device-1", received.param("udid"));
        assertEquals(CoreTestSupport.GAME_ID, received.param("game_id"));
        assertEquals(32, received.param("sign").length());
        assertEquals("1", received.header("X-Call"));
        assertEquals("device-1", received.header("IGG-UDID"));
        // The PMS rule targets the pay host. A UMS path with a leading slash is expected to
        // produce a single slash after the host.
        assertEquals("http://pay.sg.vendor.example/Android/Sub/notify?u_id=1", IGGServiceURLBuilderManager
                .sharedInstance().getServiceURLBuilder(sdk.getApplication(), IGGRuleType.PMS, "Android/Sub/notify?u_id=1").build());
        assertEquals("http://cgi.sg.vendor.example/public/getUserBind?short_code=1", IGGServiceURLBuilderManager
                .sharedInstance().getServiceURLBuilder(sdk.getApplication(), IGGRuleType.UMS, "/public/getUserBind?short_code=1").build());
    }

    @Test
    public void filesAreUploadedAndDownloaded() throws Exception {
        File local = folder.newFile("record.gz");
        // Includes 0, 255 and the bytes 13, 10, 45, 45 (CR LF and two dashes), which a byte-exact
        // round trip through the upload and download must keep.
        Files.write(local.toPath(), new byte[]{0, 1, 2, (byte) 255, 13, 10, 45, 45});
        IGGStorage storage = new IGGStorage(IGGSDKConstant.IGGIDC.SG);

        final AtomicReference<String> uploaded = new AtomicReference<>();
        // Stored as r1.gz, the name the pull URL asks for below.
        new IGGService().postFileRequest(storage.getAPIURL("push.php"), local.getPath(), "r1.gz", "video",
                Collections.singletonMap("g_id", CoreTestSupport.GAME_ID), new IGGDefaultRequestHeaders(),
                (e, status, body) -> uploaded.set(e.getCode() + " " + body));
        assertEquals("0 {\"errcode\":\"0\"}", CoreTestSupport.await(uploaded));

        final AtomicReference<Object[]> downloaded = new AtomicReference<>();
        File target = folder.newFolder("downloads");
        new IGGService().downloadFileRequest(storage.getAPIURL("pull.php") + "?video=r1.gz&g_id=" + CoreTestSupport.GAME_ID,
                "copy.gz", target.getPath(), new IGGDefaultRequestHeaders(),
                (e, result, file) -> downloaded.set(new Object[]{e, result, file}));
        Object[] result = CoreTestSupport.await(downloaded);
        assertTrue(((IGGException) result[0]).isNone());
        assertEquals("success", result[1]);
        // Byte-for-byte comparison of the original file with the file the listener hands back.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(local.toPath()), Files.readAllBytes(((File) result[2]).toPath())));

        downloaded.set(null);
        // A file the backend does not have, requested with null headers. The error code must be
        // 5000, and no file may be left behind in the target folder.
        new IGGService().downloadFileRequest(storage.getAPIURL("pull.php") + "?video=none.gz&g_id=1", "none.gz",
                target.getPath(), null, (e, r, file) -> downloaded.set(new Object[]{e, r, file}));
        IGGException missing = (IGGException) CoreTestSupport.await(downloaded)[0];
        assertEquals("5000", missing.getCode());
        assertFalse(new File(target, "none.gz").exists());
    }

    @Test
    public void quickCreateStoresWhatRestoreAsCurrentReadsBack() throws Exception {
        // With no current session, restoreAsCurrent still returns a session and installs it as
        // current. That session is invalid and has an empty verify time.
        IGGSession.currentSession = null;
        IGGSession empty = IGGSession.restoreAsCurrent();
        assertSame(empty, IGGSession.currentSession);
        assertFalse(empty.isValid());
        assertEquals("", empty.getTimeToVerify());

        long expireAt = System.currentTimeMillis() + 3600000;
        // quickCreate stores the session where restoreAsCurrent reads it back. The login type is
        // looked up from its name, email.
        IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName("email"), "1001", "key-1", true,
                "" + expireAt, null, "third-id");
        IGGSession restored = IGGSession.restoreAsCurrent();
        assertTrue(restored.isValid());
        assertEquals("1001", restored.getIGGId());
        assertEquals("key-1", restored.getAccesskey());
        assertEquals(IGGSDKConstant.IGGLoginType.EMAIL, restored.getLoginType());
        assertEquals("third-id", restored.getThirdPlatformId());
        // The verify time is text kept to whole seconds, so the expected value drops the
        // milliseconds: an expireAt of 5123 ms compares as 5000.
        assertEquals(expireAt / 1000 * 1000, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .parse(restored.getTimeToVerify()).getTime());

        // A key change on the restored session is expected to be stored too, since the next
        // restore must read the empty key.
        restored.setAccesskey("");
        assertEquals("", IGGSession.restoreAsCurrent().getAccesskey());
    }
}
