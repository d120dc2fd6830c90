/*
 * Covers the account features end to end against the backend: phone-number login and rebinding,
 * passport web login and its scenes, account transfer, the account-management guideline, and
 * friends. Each test runs callback-based calls through call or done. These store the callback's
 * arguments in an Object[] and wait on it through await, so each step finishes before the next one
 * starts. Several features share singletons (IGGLogin, the guideline, IGGSession.currentSession),
 * so steps rely on the session signed in by the step before. Tests that swap shared state put it
 * back in finally.
 */
package com.syvitia.sdk.account;

import static com.syvitia.sdk.account.AccountTestSupport.await;
import static com.syvitia.sdk.account.AccountTestSupport.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication.IGGCandidateState;
import com.syvitia.sdk.account.friends.IGGFriends;
import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;
import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerificationScenario;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.account.transfer.IGGAccountTransferAgent;
import com.syvitia.sdk.account.transfer.IGGAccountTransferParticipator;
import com.syvitia.sdk.account.transfer.IGGAccountTransferRegistration;
import com.syvitia.sdk.account.transfer.IGGAccountTransferRegistrationProfile;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagerGuidelineCompatProxy;
import com.syvitia.sdk.accountmanagementguideline.IGGEmailPasswordResetScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGPassportBindingScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginResult;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.stubs.backend.store.MemberStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Phone numbers, passport, account transfer, the account guideline and friends. */
@RunWith(RobolectricTestRunner.class)
public class AccountFeaturesTest {
    /**
     * Started fresh in setUp and stopped in tearDown. Tests also read verification codes and
     * member bindings from it.
     */
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Waits for a callback's arguments. */
    private static Object[] call(Consumer<AtomicReference<Object[]>> call) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.accept(result);
        return await(result);
    }

    private static IGGException done(Consumer<AtomicReference<Object[]>> call) throws InterruptedException {
        // For calls whose callback takes only an exception; a step succeeded when the returned
        // exception reports isNone.
        return (IGGException) call(call)[0];
    }

    @Test
    public void phoneNumbersSendCodesLogInAndChange() throws Exception {
        IGGMobilePhoneNumberAuthentication phone = new IGGMobilePhoneNumberAuthentication();
        // Sending a login-and-create code is expected to report a 60 s countdown.
        Object[] sent = call(r -> phone.sendVerificationCodeForLoginAndCreate("+100", (e, c) -> r.set(new Object[]{e, c})));
        assertEquals(60, ((IGGMobilePhoneNumberVerficationCodeResult) sent[1]).getCountdown());
        // code(backend, number) supplies the code that was sent to that number. Element 1 of the
        // callback is the new session.
        IGGSession created = (IGGSession) call(r -> phone.createAndLoginWithMobilePhoneNumber("+100", code(backend, "+100"),
                (e, s) -> r.set(new Object[]{e, s})))[1];
        assertEquals(IGGSDKConstant.IGGLoginType.MOBILE_PHONE_NUMBER, created.getLoginType());
        // The bind check for +100 returns the IGG id of the account just created.
        assertEquals(created.getIGGId(), call(r -> phone.checkMobilePhoneNumberHasBind("+100", (e, id, b, o) -> r.set(new Object[]{e, id})))[1]);

        call(r -> phone.sendVerificationCodeForLogin("+100", (e, c) -> r.set(new Object[]{e, c})));
        IGGSession loggedIn = (IGGSession) call(r -> phone.loginWithMobilePhoneNumber("+100", code(backend, "+100"),
                (e, s) -> r.set(new Object[]{e, s})))[1];
        // After the second login the SDK's current session is this exact object.
        assertSame(loggedIn, IGGSession.currentSession);

        sent = call(r -> phone.sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario.LOGIN, "+100", (e, c) -> r.set(new Object[]{e, c})));
        assertEquals(60, ((IGGMobilePhoneNumberVerficationCodeResult) sent[1]).getCountdown());
        Object[] state = call(r -> phone.getState((e, bound, id) -> r.set(new Object[]{e, bound, id})));
        // getState must report the number as bound and owned by the created account; changing the
        // binding must be allowed.
        assertEquals(true, state[1]);
        assertEquals(created.getIGGId(), state[2]);
        assertEquals(true, call(r -> phone.checkAllowChangeMobilePhoneNumberBind((e, n, allow, next) -> r.set(new Object[]{e, allow})))[1]);

        // Rebinding takes four steps in this order: a code to the current number, proving it with
        // that code, a code to the new number, then rebinding with the new code.
        call(r -> phone.sendVerificationCodeForChangeingCurrent((e, c) -> r.set(new Object[]{e, c})));
        assertTrue(done(r -> phone.identifyingOldNumberForRebinding(code(backend, "+100"), e -> r.set(new Object[]{e}))).isNone());
        call(r -> phone.sendVerificationCodeForChangeingConfirm("+200", (e, c) -> r.set(new Object[]{e, c})));
        assertTrue(done(r -> phone.rebindWithPhoneNumber("+200", code(backend, "+200"), e -> r.set(new Object[]{e}))).isNone());
        assertEquals(created.getIGGId(), call(r -> phone.checkMobilePhoneNumberHasBind("+200", (e, id, b, o) -> r.set(new Object[]{e, id})))[1]);
        // Afterwards +200 maps to the account, and +100 maps to "0", the value the test expects
        // for a number bound to nobody.
        assertEquals("0", call(r -> phone.checkMobilePhoneNumberHasBind("+100", (e, id, b, o) -> r.set(new Object[]{e, id})))[1]);
    }

    /** Opens the passport activity that the host started, and lets its page end at resultUrl (or the site's own result). */
    private static IGGPassportWebViewActivity passportPage(Activity host, String resultUrl) throws Exception {
        // getNextStartedActivityForResult takes the intent off the host's queue, so each login
        // must be matched with exactly one call here or a later step reads a stale intent.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        IGGPassportWebViewActivity page = Robolectric.buildActivity(IGGPassportWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wv_auth_content);
        if (resultUrl == null) {
            // With no result given, the page's last loaded URL is requested with redirects off,
            // and its Location header becomes the result URL. This is the result the site itself
            // sends back.
            HttpURLConnection site = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            site.setInstanceFollowRedirects(false);
            resultUrl = site.getHeaderField("Location");
            site.disconnect();
        }
        // Feeding the result URL to the WebViewClient is what makes the page finish and set its
        // result, which the caller passes on to onActivityResult.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, resultUrl);
        assertTrue(page.isFinishing());
        return page;
    }

    @Test
    public void passportTokensReachTheManagerAndItsScenes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IGGPassportLoginManager manager = new IGGPassportLoginManager();
        int login = IGGPassportLoginManager.REQUEST_CODE_LOGIN;

        AtomicReference<Object[]> result = new AtomicReference<>();
        // Each login is followed by building the page and passing its result code and intent back
        // to the manager, as the host activity would.
        manager.login(login, host, (e, r) -> result.set(new Object[]{e, r}));
        IGGPassportWebViewActivity page = passportPage(host, null);
        // The page first loads the sign-in path with a tz query.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_auth_content)).getLastLoadedUrl().contains("/auth/sign_in?tz="));
        manager.onActivityResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        String token = ((IGGPassportTokenResult) await(result)[1]).getToken();
        // A full round trip through the site yields a 32-character token.
        assertEquals(32, token.length());

        // The reference is cleared before each new login, so await waits for that login's callback
        // and not the last one.
        result.set(null);
        manager.login(login, host, (e, r) -> result.set(new Object[]{e, r}));
        // A result with code 1002 and an empty token is expected to fail with 114104.
        page = passportPage(host, "http://passport.vendor.example/result?code=1002&msg=denied&token=");
        manager.onActivityResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("114104", ((IGGException) await(result)[0]).getCode());

        result.set(null);
        manager.login(login, host, (e, r) -> result.set(new Object[]{e, r}));
        page = Robolectric.buildActivity(IGGPassportWebViewActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // Closing the panel without a result is expected to give 114103.
        page.closePanel();
        manager.onActivityResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("114103", ((IGGException) await(result)[0]).getCode());

        // A result page with no query, and an app that returns cancelled with no data, still end the login.
        result.set(null);
        manager.login(login, host, (e, r) -> result.set(new Object[]{e, r}));
        page = passportPage(host, "http://passport.vendor.example/result");
        manager.onActivityResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // A result URL without any query is expected to give 114101.
        assertEquals("114101", ((IGGException) await(result)[0]).getCode());
        result.set(null);
        manager.login(login, host, (e, r) -> result.set(new Object[]{e, r}));
        // The started intent is consumed but no page is built; the manager gets RESULT_CODE_CANCEL
        // with null data directly, and must report 114103 as when the panel was closed.
        shadowOf(host).getNextStartedActivityForResult();
        manager.onActivityResult(login, IGGPassportLoginManager.RESULT_CODE_CANCEL, null);
        assertEquals("114103", ((IGGException) await(result)[0]).getCode());

        // The sign-in page fails to load: a failure, not a success with no token.
        result.set(null);
        manager.login(login, host, (e, r) -> result.set(new Object[]{e, r}));
        page = Robolectric.buildActivity(IGGPassportWebViewActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        WebView web = page.findViewById(R.id.wv_auth_content);
        // A host-lookup error on the main-frame sign-in request is expected to finish the page
        // with 114105.
        shadowOf(web).getWebViewClient().onReceivedError(web, new SignInPageRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        manager.onActivityResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("114105", ((IGGException) await(result)[0]).getCode());

        // The login scene checks the passport account, the binding scene binds it to the signed-in guest.
        IGGSession guest = AccountTestSupport.signInGuest(backend, AccountTestSupport.DEVICE);
        IGGPassportLoginScene loginScene = new IGGPassportLoginScene();
        AtomicReference<IGGPassportLoginResult> checked = new AtomicReference<>();
        // The login scene starts its own passport page. Its result goes back through the scene's
        // onActivityResult with REQUEST_CODE_LOGIN, and the fresh passport account is reported as
        // not bound.
        loginScene.checkCandidate(host, (e, r) -> checked.set(r));
        page = passportPage(host, null);
        loginScene.onActivityResult(IGGPassportLoginManager.REQUEST_CODE_LOGIN, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertFalse(await(checked).isHasBound());
        String passportToken = checked.get().getContext().getPassportToken();

        IGGPassportBindingScene bindingScene = new IGGPassportBindingScene();
        AtomicReference<IGGException> bound = new AtomicReference<>();
        // The binding scene uses REQUEST_CODE_BIND and binds the passport to the guest signed in
        // above.
        bindingScene.bind(host, (e, id) -> bound.set(e));
        page = passportPage(host, null);
        bindingScene.onActivityResult(IGGPassportLoginManager.REQUEST_CODE_BIND, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(await(bound).isNone());
        // The token is read from the page's result intent under KEY_TOKEN. The backend must now
        // have an iggaccount binding for that token owned by the guest.
        String boundToken = shadowOf(page).getResultIntent().getStringExtra(IGGPassportLoginManager.KEY_TOKEN);
        assertEquals(guest.getIGGId(), MemberStore.of(backend).byBinding("iggaccount", boundToken).iggId);
        assertEquals(32, passportToken.length());
    }

    @Test
    public void accountTransferRegistersReadsAndTransfers() throws Exception {
        // Two guests on different devices: the first registers its account for transfer, and the
        // second reads the registration and takes it over.
        IGGSession from = AccountTestSupport.signInGuest(backend, AccountTestSupport.DEVICE);
        IGGSession to = AccountTestSupport.signInGuest(backend, "device-2");
        IGGAccountTransferRegistrationProfile profile = new IGGAccountTransferRegistrationProfile();
        profile.setName("hero");
        profile.setIGGId(from.getIGGId());
        profile.setVersion(1);
        // singletonMap is immutable, so the extra map is copied into a HashMap.
        profile.setExtra(new HashMap<>(Collections.singletonMap("level", "9")));
        IGGAccountTransferAgent agent = new IGGAccountTransferAgent("1051029902");

        IGGAccountTransferRegistration registration = (IGGAccountTransferRegistration) call(r -> agent.registerForTransfer(
                new IGGAccountTransferParticipator(from.getAccesskey()), profile, (e, reg) -> r.set(new Object[]{e, reg})))[1];
        // The registration must expire in the future.
        assertTrue(registration.getExpireDate().getTime() > System.currentTimeMillis());

        IGGAccountTransferParticipator participator = new IGGAccountTransferParticipator(to.getAccesskey());
        // The transfer token from registering is enough for the other participator to read back
        // the name and extras.
        IGGAccountTransferRegistration read = (IGGAccountTransferRegistration) call(r -> agent.registrationOf(
                registration.getTransferToken(), participator, (e, reg) -> r.set(new Object[]{e, reg})))[1];
        assertEquals("hero", read.getProfile().getName());
        assertEquals("9", read.getProfile().getExtra().get("level"));

        assertTrue(done(r -> agent.transfer(read, participator, e -> r.set(new Object[]{e}))).isNone());
        // After the transfer, the device-2 guest binding points to the first account's IGG id.
        assertEquals(from.getIGGId(), MemberStore.of(backend).byBinding("guest", "device-2").iggId);
        // Reusing the same registration a second time is expected to fail with 111812.
        assertEquals("111812", done(r -> agent.transfer(read, participator, e -> r.set(new Object[]{e}))).getCode());
    }

    @Test
    public void guidelineLoadsTheUserScenesTipsAndResetsThePassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IGGLogin login = IGGLogin.sharedInstance();
        // An email account is created and signed in, so the guideline loads this user.
        IGGSession session = (IGGSession) call(r -> login.createAndLoginWithEmail("a@example.com", "pw1", (e, s) -> r.set(new Object[]{e, s})))[1];
        IGGAccountManagementGuideline guideline = IGGAccountManagementGuideline.sharedInstance();

        IGGUserProfile user = (IGGUserProfile) call(r -> guideline.loadUser((e, u) -> r.set(new Object[]{e, u})))[1];
        assertEquals(session.getIGGId(), user.getIGGID());
        assertEquals("a@example.com", user.getBindingProfiles().get(0).getKey());
        // The second load returns the same profile object, and the backend saw only one binding
        // request, so the profile is cached after the first load.
        assertSame(user, call(r -> guideline.loadUser((e, u) -> r.set(new Object[]{e, u})))[1]);
        assertEquals(1, backend.requests("/client/member/binding").size());

        // Repeated calls return the same scene instances.
        assertSame(guideline.getAccountLoginScene(context), guideline.getAccountLoginScene(context));
        assertSame(guideline.getAccountBindScene(context), guideline.getAccountBindScene(context));
        // Expects the string the resources give for bind_account.
        assertEquals("綁定帳號以保護您的遊戲進度。", IGGAccountManagementGuideline.localStringByKey(context, "bind_account"));

        IGGEmailPasswordResetScene scene = guideline.getEmailPasswordResetScene(context);
        // The first reset uses the current password and the signed-in session. The second uses an
        // email code from the backend and sets pw3, which the final login must accept.
        assertTrue(done(r -> scene.reset("pw1", "pw2", e -> r.set(new Object[]{e}))).isNone());
        call(r -> scene.sendVerificationCode("a@example.com", (e, c) -> r.set(new Object[]{e, c})));
        assertTrue(done(r -> scene.reset("a@example.com", code(backend, "a@example.com"), "pw3", e -> r.set(new Object[]{e}))).isNone());
        assertNotNull(call(r -> login.loginWithEmail("a@example.com", "pw3", (e, s) -> r.set(new Object[]{e, s})))[1]);
    }

    @Test
    public void guidelineLoadsTheRealNameStateInMainlandChina() throws Exception {
        IGGAccountManagementGuideline guideline = IGGAccountManagementGuideline.sharedInstance();
        IGGAccountManagerGuidelineCompatProxy proxy = guideline.getProxy();
        // setChinaMainland changes the shared SDK, so the finally block turns it off again and
        // restores the original proxy.
        IGGSDKFundamental.sharedInstance().setChinaMainland(true);
        try {
            // A guest with no bound login method.
            AccountTestSupport.signInGuest(backend, AccountTestSupport.DEVICE);
            IGGUserProfile user = (IGGUserProfile) call(r -> guideline.loadUser((e, u) -> r.set(new Object[]{e, u})))[1];
            assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized, user.getRealNameVerificationState());

            // The web token request fails for a signed-out session; the next load asks again, not the cache.
            IGGSession session = (IGGSession) call(r -> IGGLogin.sharedInstance().createAndLoginWithEmail("a@example.com", "pw1",
                    (e, s) -> r.set(new Object[]{e, s})))[1];
            // Same login type and IGG id, but with "signed-out" as the session's access value. The
            // proxy below hands this session to the guideline in place of the real one.
            IGGSession signedOut = IGGSession.generateSession(session.getLoginType(), session.getIGGId(), "signed-out", true, null, null, null);
            guideline.setCompatProxy(new IGGAccountManagerGuidelineCompatProxy() {
                @Override
                public List<String> getSupportedLoginTypes() {
                    return proxy.getSupportedLoginTypes();
                }

                @Override
                public IGGSession getIGGSession() {
                    return signedOut;
                }
            });
            // Loading with that session is expected to fail with 111504.
            assertEquals("111504", ((IGGException) call(r -> guideline.loadUser((e, u) -> r.set(new Object[]{e, u})))[0]).getCode());
            guideline.setCompatProxy(proxy);
            // With the real proxy back, the load succeeds and reports the state again. The failed
            // load left nothing cached that this load could return.
            user = (IGGUserProfile) call(r -> guideline.loadUser((e, u) -> r.set(new Object[]{e, u})))[1];
            assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized, user.getRealNameVerificationState());
        } finally {
            IGGSDKFundamental.sharedInstance().setChinaMainland(false);
            guideline.setCompatProxy(proxy);
        }
    }

    @Test
    public void resetSceneChangesThePasswordOfTheSessionSignedInLast() throws Exception {
        IGGLogin login = IGGLogin.sharedInstance();
        IGGEmailPasswordResetScene scene = IGGAccountManagementGuideline.sharedInstance().getEmailPasswordResetScene(RuntimeEnvironment.getApplication());
        // Each pass creates and signs in a new account, resets it from pw1 to pw2, then logs in
        // with pw2. The second pass passes only if the reset targets the account signed in last,
        // not the first one.
        for (String email : new String[]{"a@example.com", "b@example.com"}) {
            call(r -> login.createAndLoginWithEmail(email, "pw1", (e, s) -> r.set(new Object[]{e, s})));
            assertTrue(done(r -> scene.reset("pw1", "pw2", e -> r.set(new Object[]{e}))).isNone());
            assertNotNull(call(r -> login.loginWithEmail(email, "pw2", (e, s) -> r.set(new Object[]{e, s})))[1]);
        }
    }

    @Test
    public void resetSceneTellsAddressesOfThisGameFromThoseOfAnother() throws Exception {
        IGGLogin login = IGGLogin.sharedInstance();
        IGGEmailPasswordResetScene scene = IGGAccountManagementGuideline.sharedInstance().getEmailPasswordResetScene(RuntimeEnvironment.getApplication());
        call(r -> login.createAndLoginWithEmail("a@example.com", "pw1", (e, s) -> r.set(new Object[]{e, s})));
        // The address is in use in this game, so it is expected to be unavailable.
        assertEquals(IGGCandidateState.UNAVAIABLE, call(r -> scene.checkCandidate("a@example.com", (e, st) -> r.set(new Object[]{e, st})))[1]);
        IGGSDKFundamental.sharedInstance().setGameId("1051039902");
        assertEquals(IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, call(r -> scene.checkCandidate("a@example.com", (e, st) -> r.set(new Object[]{e, st})))[1]);
        assertEquals(IGGCandidateState.AVALIABLE, call(r -> scene.checkCandidate("b@example.com", (e, st) -> r.set(new Object[]{e, st})))[1]);
    }

    /** The request for the passport's embedded sign-in page. */
    private static final class SignInPageRequest implements WebResourceRequest {
        @Override
        public Uri getUrl() {
            return Uri.parse("http://passport.vendor.example/embed/login/index");
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }

    /**
     * Each IGGFriends gets a proxy that returns the given session's access key and the test game
     * id, so two instances can act as two different users side by side.
     */
    private static IGGFriends friendsOf(IGGSession session) {
        IGGFriends friends = new IGGFriends();
        friends.setIGGFriendsProxy(new IGGFriendsCompatProxy() {
            @Override
            public String getAccessKey() {
                return session.getAccesskey();
            }

            @Override
            public String getGameId() {
                return "1051029902";
            }
        });
        return friends;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void friendsAreRequestedAcceptedListedAndRemoved() throws Exception {
        IGGSession a = AccountTestSupport.signInGuest(backend, AccountTestSupport.DEVICE);
        IGGSession b = AccountTestSupport.signInGuest(backend, "device-2");
        IGGFriends ofA = friendsOf(a);
        IGGFriends ofB = friendsOf(b);

        // A sends a request to B with a remark and a message. B's first page of requests (page
        // size 10) must show it, sent by A and carrying the message.
        assertTrue(done(r -> ofA.addFriend(b.getIGGId(), "from work", "hi", e -> r.set(new Object[]{e}))).isNone());
        List<IGGFriendRequest> requests = (List<IGGFriendRequest>) call(r -> ofB.makeFriendRequestsLoaderWithPageSize(10)
                .loadNextPage((e, p, list) -> r.set(new Object[]{e, list})))[1];
        assertEquals(a.getIGGId(), requests.get(0).getUid());
        assertEquals("hi", requests.get(0).getRequestInfo());
        // B accepts the request using its request id, and gives A the remark "neighbour".
        assertTrue(done(r -> ofB.processFriendRequest(requests.get(0).getRequestId(), IGGFriendRequestAction.ACCEPT, "neighbour",
                e -> r.set(new Object[]{e}))).isNone());

        // Once accepted, A sees B as a friend. A's own remark for B replaces "neighbour" and shows
        // up in the profile query.
        assertEquals(true, call(r -> ofA.checkRelationshipWithTarget(b.getIGGId(), (e, f) -> r.set(new Object[]{e, f})))[1]);
        assertTrue(done(r -> ofA.updateFriendRemarks(b.getIGGId(), "buddy", e -> r.set(new Object[]{e}))).isNone());
        assertEquals("buddy", ((IGGFriend) call(r -> ofA.queryFriendProfile(b.getIGGId(), (e, f) -> r.set(new Object[]{e, f})))[1]).getRemarks());
        List<IGGFriend> friends = (List<IGGFriend>) call(r -> ofA.makeFriendsLoaderWithPageSize(10)
                .loadNextPage((e, p, list) -> r.set(new Object[]{e, list})))[1];
        // A's first page of friends starts with B.
        assertEquals(b.getIGGId(), friends.get(0).getUid());

        assertTrue(done(r -> ofA.unfriend(b.getIGGId(), true, e -> r.set(new Object[]{e}))).isNone());
        // Unfriending from A's side also ends the relationship as B sees it.
        assertEquals(false, call(r -> ofB.checkRelationshipWithTarget(a.getIGGId(), (e, f) -> r.set(new Object[]{e, f})))[1]);
    }
}
