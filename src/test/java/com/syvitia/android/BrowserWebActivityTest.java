/*
 * Drives BrowserWebActivity under Robolectric against a StubBackend, opening it the way a game
 * does: WegamersSDK.startBrowser is called from a plain activity, and the screen is then built
 * from the intent that call started. Helpers reach the screen's WebView to read the last loaded
 * URL and to call its WebViewClient and WebChromeClient callbacks directly. The tests cover, in
 * turn, the logged-in home page and its buttons, the error screen, orientation changes with a
 * popup open, the JavaScript bridge and its whitelist, and skins, languages and usage statistics.
 * The params and waitFor helpers, and HOST, come from WegamersSDKTest.
 */
package com.syvitia.android;

import static com.syvitia.android.WegamersSDKTest.HOST;
import static com.syvitia.android.WegamersSDKTest.params;
import static com.syvitia.android.WegamersSDKTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.stubs.backend.WegamersRoutes;
import com.syvitia.wegamers.sns.sdk.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserWebActivityTest {
    private StubBackend backend;
    private Application app;
    /**
     * A bare activity that stands in for the game. startBrowser is called from it, and the intent
     * it started is then read from the application's shadow.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // getInstance hands out a shared instance, so the params are cleared here to keep one
        // test's account out of the next.
        WegamersSDK.getInstance().setSdkParams(null);
        backend.stop();
    }

    /** Opens the community as the game does, with the given params, from the given detail url. */
    private ActivityController<BrowserWebActivity> open(WeGamersSDKParams params, String url) {
        // The params are set on the shared SDK before startBrowser, which must return 0. A null
        // url takes the overload with no detail page, and the tests expect that overload to land
        // on the community home.
        WegamersSDK.getInstance().setSdkParams(params);
        assertEquals(0, url == null ? WegamersSDK.getInstance().startBrowser(game)
                : WegamersSDK.getInstance().startBrowser(game, url));
        // Robolectric records the intent instead of launching it, so the screen is built from that
        // intent by hand. setup runs it through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserWebActivity.class, intent).setup();
    }

    private static WebView web(Activity activity) {
        // Returns whatever WebView sits at child 0 of the frame. After a popup closes, the tests
        // expect the original page to be back in that slot.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.layout_game_sdk_sub_webview)).getChildAt(0);
    }

    private static String loaded(Activity activity) {
        // The shadow records the last URL passed to loadUrl, including javascript: URLs. This is
        // how the bridge's getUserInfo reply is checked.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** A window.open popup from the given page, added as the screen adds it. */
    private static WebView openPopup(WebView web) {
        // Under Android's window.open contract, onCreateWindow puts a new WebView into the
        // transport and sends the message. The handler on the main looper means that delivery
        // happens only when the looper is idled below.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        open.obj = transport;
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
        shadowOf(Looper.getMainLooper()).idle();
        return transport.getWebView();
    }

    private static void waitForLoad(Activity activity, String prefix) throws Exception {
        // The null check is needed because loaded() is null until the screen has loaded anything
        // at all.
        waitFor(() -> loaded(activity) != null && loaded(activity).startsWith(prefix));
    }

    @Test
    public void logsInLoadsHomeWithItsParametersAndNavigates() throws Exception {
        BrowserWebActivity activity = open(params(backend, "w1"), null).get();
        waitForLoad(activity, HOST + "/community/home?");
        Uri home = Uri.parse(loaded(activity));
        assertEquals("1051", home.getQueryParameter("gameid"));
        assertEquals("en", home.getQueryParameter("lang"));
        assertEquals("0", home.getQueryParameter("theme"));
        assertEquals("30000011", home.getQueryParameter("sdkVersion"));
        // Only presence is checked for these four. getQueryParameter returns null for a missing
        // name, so isEmpty would then throw, and the test fails in that case too.
        for (String name : new String[]{"accessToken", "macKey", "uin", "deviceid"}) {
            assertFalse(name, home.getQueryParameter(name).isEmpty());
        }
        // Its start is logged without the token and key.
        shadowOf(web(activity)).getWebViewClient().onPageStarted(web(activity), home.toString(), null);
        // Every captured log line, under any tag, must contain neither value. The check has
        // meaning only because onPageStarted was just given the full URL holding both.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(home.getQueryParameter("accessToken"))
                    || item.msg.contains(home.getQueryParameter("macKey")));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_head).getVisibility());

        // The avatar opens the personal page for the uin taken from the home URL. The home button
        // must reload the exact home URL, query included.
        activity.findViewById(R.id.rl_avatar).performClick();
        assertEquals(HOST + "/community/person/" + home.getQueryParameter("uin"), loaded(activity));
        activity.findViewById(R.id.iv_game_sdk_home_btn).performClick();
        assertEquals(home.toString(), loaded(activity));
        activity.findViewById(R.id.iv_game_sdk_nav_refresh_btn).performClick();
        // Refresh must call reload rather than load the URL again; the shadow counts the reload
        // calls.
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
        activity.findViewById(R.id.iv_game_sdk_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badSessionKeyShowsTheErrorScreen() throws Exception {
        WeGamersSDKParams params = params(backend, "w2");
        params.setSessionkey("stale");
        BrowserWebActivity activity = open(params, null).get();
        waitFor(() -> "sessionkey error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals("Failed to load data. Please try again.",
                ((TextView) activity.findViewById(R.id.txt_no_data)).getText().toString());
        assertFalse(activity.findViewById(R.id.iv_game_sdk_home_btn).isEnabled());
        // loaded() must be non-null here, or startsWith throws. The test only requires that
        // whatever was loaded is not an http or https page.
        assertFalse(loaded(activity).startsWith("http"));
    }

    @Test
    public void orientationToggleRelaysOutAndReloadsTheDetailPage() throws Exception {
        ActivityController<BrowserWebActivity> controller = open(params(backend, "w3"), HOST + "/community/post/5");
        BrowserWebActivity activity = controller.get();
        // The detail URL gains a query string, so the prefix ends in '?'.
        waitForLoad(activity, HOST + "/community/post/5?");
        String detail = loaded(activity);

        // The button only requests landscape. Robolectric does not rotate on its own, so the
        // qualifiers are switched and configurationChange is sent by hand to run the screen's
        // configuration handling.
        activity.findViewById(R.id.iv_game_sdk_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The choice is stored as the string "1" under key_isLandscape, and the nav bar turns
        // vertical in landscape. The WebView must still show the same detail URL after the change.
        assertEquals("1", SharedPreferencesUtils.getStringPreference(activity, "key_isLandscape", null));
        LinearLayout navBar = activity.findViewById(R.id.layout_game_sdk_nav_bar);
        assertEquals(LinearLayout.VERTICAL, navBar.getOrientation());
        assertEquals(detail, loaded(activity));

        // Back to portrait with a popup open: the popup moves to the new layout and reloads there.
        WebView popup = openPopup(web(activity));
        activity.findViewById(R.id.iv_game_sdk_screen_btn).performClick();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // findViewById returns the frame from the current layout, so this assertion fails if the
        // popup stayed attached to the old view tree.
        assertEquals(activity.findViewById(R.id.layout_game_sdk_sub_webview), popup.getParent());
        assertEquals(detail, shadowOf(popup).getLastLoadedUrl());
    }

    @Test
    public void whitelistPromptAndUserInfoBridge() throws Exception {
        BrowserWebActivity activity = open(params(backend, "w4"), null).get();
        waitForLoad(activity, HOST + "/community/home?");
        WebView web = web(activity);

        // The bridge is fetched under the name the screen registered, "android". Its methods are
        // then called directly, as page script would call them.
        BrowserWebActivity.LoadJavaScriptToAndroid bridge =
                (BrowserWebActivity.LoadJavaScriptToAndroid) shadowOf(web).getJavascriptInterface("android");
        // A whitelisted page updates the user's info and avatar.
        LoginModel user = new Gson().fromJson(new Gson().toJson(activity.mModel), LoginModel.class);
        user.headImgUrl = HOST + "/img/head1.png";
        bridge.updateUserInfo(new Gson().toJson(user));
        // Bridge methods run off the main thread on a device, so the screen's updates wait on the
        // main looper. Idling it runs them before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOST + "/img/head1.png", activity.mModel.headImgUrl);
        bridge.uploadUserHead(HOST + "/img/head2.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOST + "/img/head2.png", activity.mModel.headImgUrl);

        // getUserInfo answers by loading a javascript: URL that calls the named function with the
        // user JSON in single quotes. The account id and sdk id from params must both appear in
        // it.
        bridge.getUserInfo("onUser");
        shadowOf(Looper.getMainLooper()).idle();
        String js = loaded(activity);
        assertTrue(js, js.startsWith("javascript:onUser('{") && js.contains("\"accountID\":\"w4\"")
                && js.contains("\"sdkid\":\"1051\""));

        // Within the whitelist a link just loads; leaving it asks first.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "/community/post/9"));
        assertEquals(HOST + "/community/post/9", loaded(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // For a host outside the whitelist, nothing loads until the prompt's positive button is
        // pressed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertEquals(HOST + "/community/post/9", loaded(activity));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are about to open an external link. Continue?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://elsewhere.example/page", loaded(activity));

        // Outside the whitelist the page gets no user info and changes none.
        bridge.getUserInfo("onUser");
        bridge.updateUserInfo("{\"accessToken\":\"forged\",\"headImgUrl\":\"http://elsewhere.example/a.png\"}");
        bridge.uploadUserHead("http://elsewhere.example/b.png");
        shadowOf(Looper.getMainLooper()).idle();
        // Each check relies on earlier state. The URL shows that no javascript: reply was loaded,
        // and the token and head URL must still be the copy taken above and the second upload.
        assertEquals("http://elsewhere.example/page", loaded(activity));
        assertEquals(user.accessToken, activity.mModel.accessToken);
        assertEquals(HOST + "/img/head2.png", activity.mModel.headImgUrl);

        // A window.open popup that finishes loading leaves the main page alive; closing it returns there.
        WebView popup = openPopup(web);
        shadowOf(popup).getWebViewClient().onPageFinished(popup, HOST + "/community/post/10");
        // The main WebView must survive the popup's page finishing its load.
        assertFalse(shadowOf(web).wasDestroyCalled());
        shadowOf(web).getWebChromeClient().onCloseWindow(popup);
        assertTrue(shadowOf(popup).wasDestroyCalled());
        // WebView does not override equals, so this compares identity: the very same WebView
        // object must be back in the frame.
        assertEquals(web, web(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skinsLanguagesAndUsageStatistics() throws Exception {
        Set<Integer> images = new HashSet<>();
        // Skins 0 to 4 must each map the back button to a different image. Skin 5 is past that
        // range and falls back to the white colour resource.
        for (int skin = 0; skin < 5; skin++) {
            images.add(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_BACK_BTN, skin));
        }
        assertEquals(5, images.size());
        assertEquals(R.color.common_white, SkinManageUtil.getImageResource(SkinManageUtil.VIEW_BACK_BTN, 5));
        Set<String> views = new HashSet<>();
        // Sixteen codes are expected to give 14 distinct strings. An unknown code such as xx gets
        // the English "Cancel".
        for (String lang : new String[]{"en", "ru", "zh_TW", "zh_CN", "de", "es", "fr", "in", "it", "kr", "pt",
                "th", "tr", "vn", "arb", "jp"}) {
            views.add(SkinManageUtil.getCharString(app, SkinManageUtil.STRING_NOTICE_DIALOG, lang));
        }
        assertEquals(14, views.size()); // zh_TW/zh_CN and es/pt share a word
        assertEquals("Cancel", SkinManageUtil.getCharString(app, SkinManageUtil.STRING_CANCEL, "xx"));

        // The time on screen is reported at stop.
        ActivityController<BrowserWebActivity> controller = open(params(backend, "w5"), null);
        waitForLoad(controller.get(), HOST + "/community/home?");
        // A little over a second on screen, so the reported usedSeconds is expected to be
        // non-zero. Pausing and then stopping the screen triggers the report.
        Thread.sleep(1100);
        controller.pause().stop();
        // stats() lists what the backend received. Waiting for exactly one entry also means no
        // other statistic may arrive first.
        waitFor(() -> WegamersRoutes.stats(backend).size() == 1);
        assertEquals("TagUsedTimeForDiscussionEvent", WegamersRoutes.stats(backend).get(0).get("event").getAsString());
        assertNotEquals(0, WegamersRoutes.stats(backend).get(0).getAsJsonObject("data").get("usedSeconds").getAsLong());
    }
}
