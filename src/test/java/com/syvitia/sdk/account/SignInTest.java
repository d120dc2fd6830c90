/*
 * Exercises sign-in against the StubBackend. Every test gets a fresh backend and SDK setup, drives
 * IGGLogin, IGGAccountEmailAuthentication, the password dialogs or AccountService, and blocks on
 * their callbacks through AccountTestSupport.await. Assertions check both the callback values and
 * what the backend recorded, through backend.requests(path) and its member and code stores.
 * Verification codes are never typed in: each is read from the backend store after the send call
 * has reported success.
 */
package com.syvitia.sdk.account;

import static com.syvitia.sdk.account.AccountTestSupport.await;
import static com.syvitia.sdk.account.AccountTestSupport.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordDialogManager;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.stubs.backend.store.MemberStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** Sign-in, sessions, AccountService and email accounts, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend and SDK configuration for each test, with no current session.
        backend = AccountTestSupport.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A login result: the error and the session. */
    private static Object[] login(java.util.function.Consumer<IGGLoginListener> call) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.accept((e, session) -> result.set(new Object[]{e, session}));
        return await(result);
    }

    private static Object[] bindState(java.util.function.Consumer<IGGLogin.IGGCheckAccountBindStateListener> call) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // Keeps the error, the IGG id and the bound flag; the fourth callback argument is dropped.
        call.accept((e, iggid, bound, other) -> result.set(new Object[]{e, iggid, bound}));
        return await(result);
    }

    @Test
    public void startCreatesAGuestThenRestoresRefreshesAndReportsExpiry() throws Exception {
        IGGLogin login = IGGLogin.sharedInstance();
        AtomicReference<IGGSession> expired = new AtomicReference<>();
        // The delegate stores every session it is handed, so later steps can await the one
        // reported as expired.
        login.setLoginDelegate(expired::set);

        // With no stored session, start creates a guest account and makes it current.
        IGGSession guest = (IGGSession) login(l -> start(login, l))[1];
        assertTrue(guest.isValid());
        assertEquals(IGGSDKConstant.IGGLoginType.GUEST, guest.getLoginType());
        assertSame(guest, IGGSession.currentSession);

        // The second start restores the stored session, and it sends no /client/access_token
        // request at all.
        Object[] restored = login(l -> start(login, l));
        assertTrue(((IGGException) restored[0]).isNone());
        assertEquals(guest.getIGGId(), ((IGGSession) restored[1]).getIGGId());
        assertTrue(backend.requests("/client/access_token").isEmpty());

        // A day after the last check the access key is verified again; the refreshed session becomes current.
        IGGSession.currentSession.refreshSessionTimestamp(new Date(System.currentTimeMillis() - 25L * 3600 * 1000));
        // The timestamp was moved back 25 hours (25 × 3600 × 1000 = 90,000,000 ms), and the test
        // expects start to send exactly one /client/access_token request.
        IGGSession refreshed = (IGGSession) login(l -> start(login, l))[1];
        assertEquals(1, backend.requests("/client/access_token").size());
        assertSame(refreshed, IGGSession.currentSession);
        // The session restored after the refresh carries a fresh timestamp, so it reports no
        // refresh needed as of now.
        assertFalse(IGGSession.restoreAsCurrent().shouldRefreshSession(new Date()));

        // The member signed in elsewhere: the server expires this token (910), the caller hears the
        // error and the delegate the session.
        MemberStore.of(backend).byIGGId(guest.getIGGId()).accessToken = "signed-in-elsewhere";
        // Moving the timestamp back again forces a new check, and that check meets the token
        // replaced in the member store.
        IGGSession.currentSession.refreshSessionTimestamp(new Date(System.currentTimeMillis() - 25L * 3600 * 1000));
        Object[] rejected = login(l -> start(login, l));
        // The error reaches the listener with server code 910, and the session also goes to the
        // delegate.
        assertEquals("910", AccountTestSupport.serverCode((IGGException) rejected[0]));
        assertEquals(guest.getIGGId(), await(expired).getIGGId());

        // A session past its verify time goes to the delegate.
        expired.set(null);
        // This session's verify time is one second in the past (now minus 1000 ms).
        IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, guest.getIGGId(), "t", true,
                "" + (System.currentTimeMillis() - 1000), null, AccountTestSupport.DEVICE);
        // A no-op listener, since only the delegate's outcome is checked here.
        start(login, (e, s) -> { });
        assertEquals(guest.getIGGId(), await(expired).getIGGId());
    }

    /**
     * Adapts login.start, which declares a checked exception, for use inside lambdas; any
     * exception fails the test as an AssertionError.
     */
    private static void start(IGGLogin login, IGGLoginListener listener) {
        try {
            login.start(listener);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void thirdPartyAccountIsCreatedCheckedAndLoggedIn() throws Exception {
        IGGLogin login = IGGLogin.sharedInstance();
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("googleplay");
        profile.setToken("google-user-1");

        // Before any account exists for the profile, the check reports IGG id "0" and not bound.
        Object[] before = bindState(l -> login.checkThirdPartyAccountHasBind(profile, l));
        assertEquals("0", before[1]);
        assertFalse((Boolean) before[2]);

        // The "googleplay" platform in the profile yields login type GOOGLE_PLAY.
        IGGSession created = (IGGSession) login(l -> login.createAndLoginWithThirdPartyAuthorization(profile, l))[1];
        assertEquals(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY, created.getLoginType());

        // After creation, the same profile reports the created member's id and bound true.
        Object[] after = bindState(l -> login.checkThirdPartyAccountHasBind(profile, l));
        assertEquals(created.getIGGId(), after[1]);
        assertTrue((Boolean) after[2]);

        // Logging in again with the profile returns the same member, and that session becomes
        // current.
        IGGSession again = (IGGSession) login(l -> login.loginWithThirdPartyAccount(profile, l))[1];
        assertEquals(created.getIGGId(), again.getIGGId());
        assertSame(again, IGGSession.currentSession);
    }

    @Test
    public void emailAccountsAreCreatedCheckedAndLoggedIn() throws Exception {
        IGGLogin login = IGGLogin.sharedInstance();
        IGGSession created = (IGGSession) login(l -> login.createAndLoginWithEmail("a@example.com", "pw1", l))[1];
        assertEquals(IGGSDKConstant.IGGLoginType.EMAIL, created.getLoginType());

        Object[] bound = bindState(l -> login.checkEmailHasBind("a@example.com", l));
        assertEquals(created.getIGGId(), bound[1]);
        assertTrue((Boolean) bound[2]);

        // A wrong password returns no session, and the error carries server code 10403.
        Object[] wrong = login(l -> login.loginWithEmail("a@example.com", "nope", l));
        assertNull(wrong[1]);
        assertEquals("10403", AccountTestSupport.serverCode((IGGException) wrong[0]));
        assertEquals(created.getIGGId(), ((IGGSession) login(l -> login.loginWithEmail("a@example.com", "pw1", l))[1]).getIGGId());

        // A new email with the code the server sent to it.
        sendCode(l -> new IGGAccountEmailAuthentication(RuntimeEnvironment.getApplication()).sendVerificationCodeForCreating("b@example.com", l));
        // The code comes from the backend store after sendCode has checked that the send
        // succeeded.
        IGGSession second = (IGGSession) login(l -> login.createAndLoginWithNewEmail("b@example.com", "pw2",
                code(backend, "b@example.com"), l))[1];
        // The new email creates a separate member.
        assertNotEquals(created.getIGGId(), second.getIGGId());
        assertNotNull(login(l -> login.loginWithEmail("b@example.com", "pw2", l))[1]);
    }

    /**
     * Fails the test, using the error's text as the message, when the send reports an error;
     * otherwise returns the sender result.
     */
    private static IGGEmailVerficationCodeSenderResult sendCode(java.util.function.Consumer<com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener> call) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.accept((e, r) -> result.set(new Object[]{e, r}));
        Object[] sent = await(result);
        assertTrue(String.valueOf(sent[0]), ((IGGException) sent[0]).isNone());
        return (IGGEmailVerficationCodeSenderResult) sent[1];
    }

    /**
     * For calls that report only an IGGException: the caller passes r::set as the callback, and
     * the helper awaits that value.
     */
    private static IGGException result(java.util.function.Consumer<AtomicReference<IGGException>> call) throws InterruptedException {
        AtomicReference<IGGException> result = new AtomicReference<>();
        call.accept(result);
        return await(result);
    }

    @Test
    public void verificationCodesChangeAndResetTheEmailPassword() throws Exception {
        IGGLogin login = IGGLogin.sharedInstance();
        login(l -> login.createAndLoginWithEmail("a@example.com", "pw1", l));
        IGGAccountEmailAuthentication auth = new IGGAccountEmailAuthentication(RuntimeEnvironment.getApplication());

        // The first send reports a countdown of 60, and the backend holds a code for the address.
        assertEquals(60, sendCode(l -> auth.sendVerificationCodeForBinding("c@example.com", l)).getCountdown());
        assertNotNull(code(backend, "c@example.com"));
        sendCode(l -> auth.sendVerificationCodeForBinding("c@example.com", l));
        // The second request to the binding path for the same address is recorded at index 1 and
        // carries resend=1.
        assertEquals("1", backend.requests("/client/verification_code/email_binding").get(1).param("resend"));

        assertTrue(result(r -> auth.modifyEmailPassword("pw1", "pw2", r::set)).isNone());
        // After the change to pw2, the old password pw1 is rejected with 10403.
        assertEquals("10403", AccountTestSupport.serverCode(result(r -> auth.modifyEmailPassword("pw1", "pw3", r::set))));

        sendCode(l -> auth.sendVerificationCodeForReset("a@example.com", l));
        // The reset code is read only after its send succeeded, so it is the code the reset
        // expects.
        String code = code(backend, "a@example.com");
        assertTrue(result(r -> auth.resetEmailPassword("a@example.com", "pw4", code, r::set)).isNone());
        // The new password pw4 then works for email login.
        assertNotNull(login(l -> login.loginWithEmail("a@example.com", "pw4", l))[1]);
        // Passwords and codes go in the request body, not in the URL.
        assertNull(backend.requests("/client/email/modify_password").get(0).query.get("password"));
        assertNull(backend.requests("/client/email/reset_password").get(0).query.get("verification_code"));
    }

    @Test
    public void passwordDialogsOpenTheirPagesAndCloseThroughTheCloseLink() throws Exception {
        // A guest is signed in so the modification page's URL can carry its access key.
        IGGSession session = AccountTestSupport.signInGuest(backend, AccountTestSupport.DEVICE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGEmailPasswordDialogManager manager = IGGEmailPasswordDialogManager.sharedInstance();

        manager.showPasswordModificationDialog(activity, View.VISIBLE);
        String url = closeThroughLink();
        // The modification page URL carries the session's access key as signed_key and the game id
        // configured in start().
        assertTrue(url, url.contains("/change_password.php?signed_key=" + session.getAccesskey() + "&gameid=1051029902"));

        // The retrieve page needs no session value; only its path and lang parameter are checked.
        manager.showPasswordRetrieveDialog(activity, View.GONE);
        url = closeThroughLink();
        assertTrue(url, url.contains("/reset_password.php?lang="));
    }

    /**
     * Takes the most recent dialog and records the URL its WebView last loaded. It then hands the
     * close link to the WebViewClient as if the page had navigated there, and requires that the
     * dialog is no longer showing. It returns the recorded URL for the caller to check.
     */
    private static String closeThroughLink() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.wv_auth_content);
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iggsdk://account.emailauthentication/close_actived_dialog");
        assertFalse(dialog.isShowing());
        return url;
    }

    @Test
    public void accountServiceBindsEmailsAndReadsTheAccount() throws Exception {
        IGGSession session = AccountTestSupport.signInGuest(backend, AccountTestSupport.DEVICE);
        AccountService service = new AccountService();
        AtomicReference<Object[]> bound = new AtomicReference<>();
        // This overload binds without a verification code; the callback's third argument is the
        // bound email.
        service.bindToEmail(session.getAccesskey(), "a@example.com", "pw1", (e, ok, email) -> bound.set(new Object[]{e, ok, email}));
        assertEquals("a@example.com", await(bound)[2]);
        // Logging in with the bound email and password proves the binding reached the backend.
        assertNotNull(login(l -> IGGLogin.sharedInstance().loginWithEmail("a@example.com", "pw1", l))[1]);

        // A second guest on another device; signInGuest replaces the current session.
        IGGSession other = AccountTestSupport.signInGuest(backend, "device-2");
        sendCode(l -> new IGGAccountEmailAuthentication(RuntimeEnvironment.getApplication()).sendVerificationCodeForBinding("b@example.com", l));
        bound.set(null);
        // This overload takes the code that the preceding send stored for the address.
        service.bindToEmail(other.getAccesskey(), "b@example.com", "pw2", code(backend, "b@example.com"),
                (e, ok, email) -> bound.set(new Object[]{e, ok, email}));
        assertTrue((Boolean) await(bound)[1]);
        // The email login returns the second guest's member, so the binding went to that account.
        assertEquals(other.getIGGId(), ((IGGSession) login(l -> IGGLogin.sharedInstance().loginWithEmail("b@example.com", "pw2", l))[1]).getIGGId());

        AtomicReference<String> info = new AtomicReference<>();
        // The account data is turned into a string and parsed as JSON; its iggid must be the
        // second guest's.
        service.requestAccountInfo(IGGSession.currentSession.getAccesskey(), (e, data) -> info.set(String.valueOf(data)));
        assertEquals(other.getIGGId(), new JSONObject(await(info)).getString("iggid"));
    }
}
