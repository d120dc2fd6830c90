/*
 * Checks IGGRealNameVerificationService.requestState against the features backend. It covers the
 * state of an unverified user, and the minor, juvenile-level and holiday flags after a birth date
 * is submitted. It also checks how record state numbers written straight into the store map to
 * IGGRealNameVerificationState values, and the error codes for a rejected token and a stopped
 * backend. Each test starts the backend in the temp directory, signs in, and gets a web SSO token
 * from the current session before requesting.
 */
package com.syvitia.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.compliance.FeaturesTestSupport;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationService;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGRealNameVerificationServiceTest {

    private StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Packs the callback's exception (index 0) and result (index 1) into one array, so
     * AccountTestSupport.await has a single non-null value to wait for.
     */
    private Object[] request(String token, String iggId) throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        new IGGRealNameVerificationService().requestState(token, iggId, FeaturesTestSupport.GAME_ID,
                (e, r) -> result.set(new Object[]{e, r}));
        return AccountTestSupport.await(result);
    }

    private String token() throws Exception {
        AtomicReference<String> token = new AtomicReference<>();
        // Uses IGGSession.currentSession, so it is called only after signIn.
        IGGSession.currentSession.requestSSOTokenForWeb((e, t) -> token.set(t));
        return AccountTestSupport.await(token);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportsEachStateMinorLevelAndHoliday() throws Exception {
        // The backend is started inside each test rather than in a @Before, and tearDown stops
        // whichever one the test made.
        backend = FeaturesTestSupport.start(System.getProperty("java.io.tmpdir"));
        String iggId = FeaturesTestSupport.signIn(backend);
        String token = token();

        IGGRealNameVerificationResult result = (IGGRealNameVerificationResult) request(token, iggId)[1];
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized, result.getState());

        ((Set<String>) backend.store.get("realname.holidays")).add(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")));
        // A birth date twelve years back makes the user a minor, and the test expects juvenile
        // level 2 for that age.
        FeaturesTestSupport.submitRealName(iggId, LocalDate.now().minusYears(12));
        result = (IGGRealNameVerificationResult) request(token, iggId)[1];
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized, result.getState());
        assertTrue(result.isMinor());
        assertEquals(2, result.getJuvenilesLevel());
        assertTrue(result.isHoliday());

        // Resubmitting with a birth date thirty years back replaces the earlier one, and the user
        // is no longer a minor.
        FeaturesTestSupport.submitRealName(iggId, LocalDate.now().minusYears(30));
        result = (IGGRealNameVerificationResult) request(token, iggId)[1];
        assertFalse(result.isMinor());

        // states the reviewers set on the server
        Map<String, Map<String, Object>> records = (Map<String, Map<String, Object>>) backend.store.get("realname.records");
        // Each pair is a stored state number and the value getState must return: 0 maps to
        // IGGRealNameVerificationSumbitted, 2 to IGGRealNameVerificationDenied, and 7 to
        // IGGRealNameVerificationUnknow.
        Object[][] states = {{0, IGGRealNameVerificationState.IGGRealNameVerificationSumbitted},
                {2, IGGRealNameVerificationState.IGGRealNameVerificationDenied},
                {7, IGGRealNameVerificationState.IGGRealNameVerificationUnknow}};
        for (Object[] state : states) {
            Map<String, Object> record = new ConcurrentHashMap<>();
            record.put("state", state[0]);
            // Each pass replaces the whole record with one that holds only "state".
            records.put(iggId, record);
            assertEquals(state[1], ((IGGRealNameVerificationResult) request(token, iggId)[1]).getState());
        }
    }

    @Test
    public void reportsServerAndTransportErrors() throws Exception {
        backend = FeaturesTestSupport.start(System.getProperty("java.io.tmpdir"));
        String iggId = FeaturesTestSupport.signIn(backend);

        // A token the server rejects gives code "290101" and a null result.
        Object[] answer = request("not-a-token", iggId);
        assertEquals("290101", ((IGGException) answer[0]).getCode());
        assertNull(answer[1]);

        backend.stop();
        // With the backend stopped, the same call gives "290103" instead, again with a null
        // result.
        answer = request("not-a-token", iggId);
        assertEquals("290103", ((IGGException) answer[0]).getCode());
        assertNull(answer[1]);
    }
}
