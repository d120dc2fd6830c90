/*
 * Exercises the HTTP layer under IGGService against routes that StubBackend serves for the host
 * transport.example. It covers parameter and header sending, the single automatic retry, and the
 * mapping of transport failures to IGGException codes. It also covers ETag caching through
 * IGGStringContentCacheInterceptor and calls that must stay silent after cancellation or after
 * finishing. The get helper wraps getRequest, blocks in CoreTestSupport.await, and returns the
 * error code, HTTP status and body as strings.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.CoreTestSupport;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The HTTP transport under every service. */
@RunWith(RobolectricTestRunner.class)
public class HTTPTransportTest {

    private static final String HOST = "http://transport.example";

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        IGGSDKFundamental.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        backend = StubBackend.start();
        // Counts /flaky calls so only the first gets 500 "busy" and every later one succeeds. It
        // is created in setUp, so each test starts from zero.
        final AtomicInteger flaky = new AtomicInteger();
        // /echo writes parameter a and header X-Test back as JSON, showing what reached the
        // server.
        backend.route("transport.example", "/echo", r -> StubBackend.Response.json("{\"a\":\"" + r.param("a")
                        + "\",\"x\":\"" + r.header("X-Test") + "\"}"))
                .route("transport.example", "/flaky", r -> flaky.incrementAndGet() == 1
                        ? StubBackend.Response.text(500, "busy") : StubBackend.Response.json("{\"ok\":1}"))
                .route("transport.example", "/error", r -> StubBackend.Response.text(500, "down"))
                .route("transport.example", "/empty", r -> StubBackend.Response.json(""))
                .route("transport.example", "/slow", r -> {
                    // 1500 ms outlasts the 500 ms timeout used in the error test, and keeps a
                    // request open long enough to cancel it.
                    Thread.sleep(1500);
                    return StubBackend.Response.json("{}");
                })
                .route("transport.example", "/etag", r -> "\"v1\"".equals(r.header("If-None-Match"))
                        ? StubBackend.Response.text(304, "")
                        : StubBackend.Response.json("{\"items\":[1]}").header("ETag", "\"v1\""));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** code, status and body that a request gave. */
    private static String[] get(IService service, String url, Map<String, String> params, int timeout, boolean useCache,
                                HTTPRequestHeadersDelegate headers) throws InterruptedException {
        final AtomicReference<String[]> result = new AtomicReference<>();
        // The single timeout argument is passed as both timeout parameters.
        service.getRequest(url, params, timeout, timeout, useCache, headers, new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String body) {
                // getCode() is read for every result, and success is reported as code "0".
                result.set(new String[]{exception.getCode(), String.valueOf(statusCode), body});
            }
        });
        return CoreTestSupport.await(result);
    }

    @Test
    public void getSendsParametersAndDelegateHeaders() throws Exception {
        // "1 2" contains a space, so the echoed value shows the parameter was encoded and decoded
        // back intact.
        String[] result = get(new IGGService(), HOST + "/echo", Collections.singletonMap("a", "1 2"), 5000, false,
                () -> Collections.singletonMap("X-Test", "delegate"));
        assertEquals("0", result[0]);
        assertEquals("{\"a\":\"1 2\",\"x\":\"delegate\"}", result[2]);
        // Every request also carries a Charset header of UTF-8.
        assertEquals("UTF-8", backend.requests("/echo").get(0).header("Charset"));
    }

    @Test
    public void aFailedRequestIsRetriedOnceUnlessRetryIsOff() throws Exception {
        // The first try gets 500 and the automatic retry succeeds, giving code "0" after two
        // server requests.
        String[] result = get(new IGGService(), HOST + "/flaky", null, 5000, false, null);
        assertEquals("0", result[0]);
        assertEquals(2, backend.requests("/flaky").size());

        final AtomicReference<IGGException> noRetry = new AtomicReference<>();
        // Without retry a 500 gives "5000" after one request only.
        new IGGService().getRequestWithourRetry(HOST + "/error", null, 5000, null, (e, headers, body) -> noRetry.set(e));
        assertEquals("5000", CoreTestSupport.await(noRetry).getCode());
        assertEquals(1, backend.requests("/error").size());
    }

    @Test
    public void transportErrorsAreMappedToTheirCodes() throws Exception {
        IGGService service = new IGGService();
        // Expected codes: "3000" for an unparsable URL, "5000" with status 500 for a server error
        // (retried, so two requests), and "5001" for an empty body. "6000" comes when /slow
        // exceeds a 500 ms timeout, and "4000" once the backend is stopped.
        assertEquals("3000", get(service, "not a url", null, 5000, false, null)[0]);
        String[] error = get(service, HOST + "/error", null, 5000, false, null);
        assertEquals("5000", error[0]);
        assertEquals("500", error[1]);
        assertEquals(2, backend.requests("/error").size());
        assertEquals("5001", get(service, HOST + "/empty", null, 5000, false, null)[0]);
        assertEquals("6000", get(service, HOST + "/slow", null, 500, false, null)[0]);
        backend.stop();
        assertEquals("4000", get(service, HOST + "/echo", null, 5000, false, null)[0]);
    }

    @Test
    public void anETagReplyIsCachedSoThatA304GivesTheCachedBody() throws Exception {
        IGGService service = new IGGService();
        service.addHTTPInterceptor(new IGGStringContentCacheInterceptor());
        // With useCache true and the interceptor added, the 200 body is kept under its ETag.
        String[] first = get(service, HOST + "/etag", null, 5000, true, null);
        assertEquals("200", first[1]);
        // The second request sends If-None-Match. The 304 is reported with code "0", status 304
        // and the stored body.
        String[] second = get(service, HOST + "/etag", null, 5000, true, null);
        assertEquals("0", second[0]);
        assertEquals("304", second[1]);
        assertEquals("{\"items\":[1]}", second[2]);
        // The cache-enable flag never reaches the server as a request header.
        assertNull(backend.requests("/etag").get(1).header("STRING_CONTENT_CACHE_ENABLE"));

        // With useCache false no If-None-Match is sent, so the server returns a full 200.
        String[] uncached = get(service, HOST + "/etag", null, 5000, false, null);
        assertEquals("200", uncached[1]);
        assertTrue(backend.requests("/etag").get(2).header("If-None-Match") == null);
    }

    @Test
    public void aCancelledCallOrAFinishedConfigLoadReportsNothingMore() throws Exception {
        // cancelled while the request runs
        final AtomicReference<IGGException> cancelled = new AtomicReference<>();
        HTTPCall call = new IGGService().getRequestWithourRetry(HOST + "/slow", null, 5000, null,
                (e, headers, body) -> cancelled.set(e));
        long end = System.currentTimeMillis() + 5000;
        // Waits until the server has received /slow, so cancel(true) hits a call in flight. The
        // listener must never fire, which is checked after the 3 s loop below.
        while (backend.requests("/slow").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(call.cancel(true));

        // the timer fires just as the response arrives, too late to be cancelled
        final List<String> reports = new CopyOnWriteArrayList<>();
        // start loads from /echo. The loop idles the main looper for 3 s of wall time so the load
        // can finish and report.
        LoadAppConfigFormServerRunnable load = new LoadAppConfigFormServerRunnable(new IGGService(), HOST + "/echo");
        load.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            public void onAppConfigLoadSuccess(IGGAppConfData data) { reports.add("ok"); }
            public void onAppConfigLoadFail(IGGException ex) { reports.add(ex.getCode()); }
        });
        end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Running the runnable again after the load has finished, as a late timer would, must add
        // nothing, so reports holds only the single "100201".
        load.run();
        assertNull(cancelled.get());
        assertEquals(Collections.singletonList("100201"), reports);
    }
}
