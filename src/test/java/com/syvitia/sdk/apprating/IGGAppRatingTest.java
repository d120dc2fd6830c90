/*
 * Checks how IGGAppRating.requestReview picks a callback from the status string, and checks the
 * feedback call, against a StubBackend prepared by FeaturesTestSupport. The store entry for the
 * game is written straight into the backend's store between calls. As a result, the same status
 * "1" first ends in an error and then in the standard mode.
 */
package com.syvitia.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.compliance.FeaturesTestSupport;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGAppRatingTest {

    private StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The first callback of requestReview: its name and argument. */
    private Object[] requestReview(String rating) throws Exception {
        // Each callback records its name and argument, and await returns as soon as any one of the
        // four has fired.
        AtomicReference<Object[]> result = new AtomicReference<>();
        new IGGAppRating(new IGGAppRatingStatus(rating)).requestReview(new IGGAppRating.IGGRequestReviewListener() {
            public void onStarndardModeEnabled(IGGStarndardAppRating r) { result.set(new Object[]{"standard", r}); }
            public void onMinimizedModeEnabled(IGGMinimizedAppRating r) { result.set(new Object[]{"minimized", r}); }
            public void onDisabled(IGGAppRatingStatus s) { result.set(new Object[]{"disabled", s}); }
            public void onError(IGGException e) { result.set(new Object[]{"error", e}); }
        });
        return AccountTestSupport.await(result);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestsReviewByModeAndSendsSignedFeedback() throws Throwable {
        // The backend is started on the system temp directory, and a member is signed in before
        // any rating call.
        backend = FeaturesTestSupport.start(System.getProperty("java.io.tmpdir"));
        FeaturesTestSupport.signIn(backend);

        // An empty status goes straight to onDisabled, and no /rating/ request is sent.
        assertEquals("disabled", requestReview("")[0]);
        assertTrue(backend.requests("/rating/").isEmpty());

        // Status "1" with no store configured for the game ends in an error with code 320101.
        Object[] error = requestReview("1");
        assertEquals("error", error[0]);
        assertEquals("320101", ((IGGException) error[1]).getCode());

        // the game's store, as the rating server's operators enter it
        ((Map<String, String[]>) backend.store.get("rating.stores")).put(FeaturesTestSupport.GAME_ID + "/",
                new String[]{"Google Play", "com.example.game", "http://play.store.example/game"});

        // With the store written, status "1" gives the standard mode, whose bundle id is the
        // second field of the stored array.
        Object[] standard = requestReview("1");
        assertEquals("standard", standard[0]);
        IGGStarndardAppRating rating = (IGGStarndardAppRating) standard[1];
        assertEquals("com.example.game", rating.getAppStore().getBundleId());
        // Status "2" gives the minimized mode, whose web URL is the third field.
        Object[] minimized = requestReview("2");
        assertEquals("minimized", minimized[0]);
        assertEquals("http://play.store.example/game", ((IGGMinimizedAppRating) minimized[1]).getAppStore().getWebUrl());

        AtomicReference<IGGException> sent = new AtomicReference<>();
        // The backend records the feedback's star as the string "4", together with the game id.
        rating.feedback(4, "2", "Nice game", sent::set);
        assertTrue(AccountTestSupport.await(sent).isNone());
        List<Map<String, String>> feedback = (List<Map<String, String>>) backend.store.get("rating.feedback");
        assertEquals("4", feedback.get(0).get("star"));
        assertEquals(FeaturesTestSupport.GAME_ID, feedback.get(0).get("game_id"));

        // Empty content throws synchronously; the callback fails the test if it is ever invoked.
        // assertSame requires exactly RuntimeException, not a subclass.
        try {
            rating.feedback(4, "2", "", e -> fail());
            fail("empty content must throw");
        } catch (RuntimeException expected) {
            assertSame(RuntimeException.class, expected.getClass());
        }
    }
}
