/*
 * Exercises the compliance check and the real-name verification panel against a StubBackend whose
 * compliance configs are JSON files written into a temporary folder. Each test starts the backend
 * through FeaturesTestSupport.start, writes configs and usually signs in. It then runs
 * IGGCompliance.check through the check helper, which turns whichever listener callback fires into
 * an Object array and waits for it. Real-name data submitted between checks changes which callback
 * fires, so the steps in the first test depend on their order.
 */
package com.syvitia.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.R;
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGRealNameVerification;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGComplianceTest {

    /**
     * The guest section caps purchases at zero. The minors section gives 3 on legal holidays and
     * 1.5 otherwise, a 20:00 to 21:00 window, and two payment stages. The assertions read these
     * values back: a 12-year-old falls in stage "2", whose text is "8 to 16", so the minor check
     * expects 50 and 200.
     */
    private static final String CONFIG = "{\"on\":true,\"realname\":{\"on\":true,\"mode\":1},"
            + "\"guest\":{\"on\":true,\"duration_allowed\":{\"text\":\"guest time\",\"rotation\":\"day\",\"legal_holidays\":1,\"general\":0},"
            + "\"payment_cap\":{\"cap\":{\"single\":0,\"monthly\":0},\"text\":\"no guest purchases\"}},"
            + "\"minors\":{\"on\":true,\"duration_allowed\":{\"text\":\"minor time\",\"rotation\":\"day\",\"legal_holidays\":3,\"general\":1.5},"
            + "\"period_allowed\":{\"from\":\"20:00\",\"to\":\"21:00\",\"text\":\"evenings\"},"
            + "\"staged_payment_cap\":{\"stages\":{\"1\":{\"cap\":{\"single\":0,\"monthly\":0},\"text\":\"under 8\"},"
            + "\"2\":{\"cap\":{\"single\":50,\"monthly\":200},\"text\":\"8 to 16\"}}}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned at the start of each test so that tearDown can stop it.
     */
    private StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The callback check gave: its name, status and restrictions. */
    private Object[] check(String configName) throws Exception {
        // Every callback stores the same shape: the kind, then the status or the exception, then
        // the restrictions, or null where the callback has none.
        AtomicReference<Object[]> result = new AtomicReference<>();
        IGGCompliance compliance = new IGGCompliance();
        // The tests pass the names that writeConfig used for its files, so each check uses a
        // different written config.
        compliance.setConfigName(configName);
        compliance.check(new IGGCompliance.IGGComplianceClearListener() {
            public void onError(IGGException ex) { result.set(new Object[]{"error", ex, null}); }
            public void onPostponing(IGGComplianceStatus s) { result.set(new Object[]{"postponing", s, null}); }
            public void onAdult(IGGComplianceStatus s) { result.set(new Object[]{"adult", s, null}); }
            public void onMinor(IGGComplianceStatus s, IGGComplianceRestrictions r) { result.set(new Object[]{"minor", s, r}); }
            public void onGuest(IGGComplianceStatus s, IGGComplianceRestrictions r) { result.set(new Object[]{"guest", s, r}); }
        });
        return AccountTestSupport.await(result);
    }

    private void writeConfig(String name, String body) throws Exception {
        // The file goes into the folder given to FeaturesTestSupport.start as the config directory
        // and is named name.json.
        Files.write(new File(folder.getRoot(), name + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checksGuestMinorAdultAndPostponing() throws Exception {
        backend = FeaturesTestSupport.start(folder.getRoot().getPath());
        // Three configs: the full one, one that is switched off, and one that is not JSON. Each
        // leads to a different outcome below.
        writeConfig("compliance", CONFIG);
        writeConfig("compliance_off", "{\"on\":false}");
        writeConfig("compliance_broken", "not json");
        String iggId = FeaturesTestSupport.signIn(backend);

        // A signed-in guest with no real-name data gets onGuest.
        Object[] guest = check("compliance");
        assertEquals("guest", guest[0]);
        IGGComplianceStatus status = (IGGComplianceStatus) guest[1];
        assertEquals(IGGComplianceStatus.RealnameMode.MODE_FORCIBLY, status.getRealNameVerficationMode());
        // The timestamp must be a whole number of seconds in milliseconds and within a minute of
        // the local clock.
        assertEquals(0, status.getTimestamp() % 1000);
        assertTrue(Math.abs(status.getTimestamp() - System.currentTimeMillis()) < 60000);
        IGGComplianceRestrictions restrictions = (IGGComplianceRestrictions) guest[2];
        // The guest gets an UNLIMITED duration and no time window, while the purchase cap and its
        // text come from the guest payment_cap.
        assertEquals(IGGComplianceDurationRestriction.UNLIMITED, restrictions.getDuration().getDuration(), 0);
        assertNull(restrictions.getTime());
        assertEquals(0, restrictions.getPurchase().getMonthly(), 0);
        assertEquals("no guest purchases", restrictions.getPurchase().getTips());

        ((Set<String>) backend.store.get("realname.holidays")).add(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")));
        // Adding today's MM-dd to the backend's holiday set makes today a legal holiday, so the
        // minor's duration is 3 (legal_holidays) rather than 1.5; the raw cast of the store entry
        // is why SuppressWarnings is there. A birth date twelve years back makes the member a
        // minor.
        FeaturesTestSupport.submitRealName(iggId, LocalDate.now().minusYears(12));
        Object[] minor = check("compliance");
        assertEquals("minor", minor[0]);
        restrictions = (IGGComplianceRestrictions) minor[2];
        assertEquals(3, restrictions.getDuration().getDuration(), 0);
        assertEquals("day", restrictions.getDuration().getRotation());
        assertEquals("20:00", restrictions.getTime().getStart());
        assertEquals(50, restrictions.getPurchase().getSingle(), 0);
        assertEquals(200, restrictions.getPurchase().getMonthly(), 0);
        assertNotNull(((IGGComplianceStatus) minor[1]).getTimestamp());

        // After a second submission with an age of 20, the next check reports adult.
        FeaturesTestSupport.submitRealName(iggId, LocalDate.now().minusYears(20));
        Object[] adult = check("compliance");
        assertEquals("adult", adult[0]);
        // An adult gets no timestamp, unlike a guest or a minor.
        assertNull(((IGGComplianceStatus) adult[1]).getTimestamp());

        // With "on" false the check reports postponing, and minor restrictions are disabled.
        Object[] postponing = check("compliance_off");
        assertEquals("postponing", postponing[0]);
        assertFalse(((IGGComplianceStatus) postponing[1]).isMinorsRestrictEnable());

        // The config that is not JSON comes back through onError, so index 1 holds the exception,
        // with code 330103.
        assertEquals("330103", ((IGGException) check("compliance_broken")[1]).getCode());
    }

    @Test
    public void beforeSignInTheCheckStateAndPanelReportTheirErrors() throws Exception {
        backend = FeaturesTestSupport.start(folder.getRoot().getPath());
        writeConfig("compliance", CONFIG);
        // Clearing the session leaves no signed-in member, so each of the three calls below must
        // report an error.
        IGGSession.currentSession = null;
        assertEquals("330101", ((IGGException) check("compliance")[1]).getCode());
        AtomicReference<IGGException> state = new AtomicReference<>();
        // The first argument of the requestState callback is the exception.
        new IGGRealNameVerification().requestState((e, result) -> state.set(e));
        assertTrue(AccountTestSupport.await(state).isOccurred());
        AtomicReference<IGGException> panel = new AtomicReference<>();
        // The panel needs an Activity, which Robolectric builds and takes through setup.
        new IGGCompliance().showRealNameVerificationPanel(Robolectric.buildActivity(Activity.class).setup().get(), new IGGVerificationPanelListener() {
            public void onError(IGGException exception) { panel.set(exception); }
            public void onPanelClosed() { }
        });
        assertTrue(AccountTestSupport.await(panel).isOccurred());
    }

    @Test
    public void showsAndClosesTheVerificationPanel() throws Exception {
        backend = FeaturesTestSupport.start(folder.getRoot().getPath());
        String iggId = FeaturesTestSupport.signIn(backend);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGCompliance compliance = new IGGCompliance();
        AtomicReference<String> closed = new AtomicReference<>();
        compliance.showRealNameVerificationPanel(activity, new IGGVerificationPanelListener() {
            public void onError(IGGException exception) { closed.set("error " + exception.getCode()); }
            public void onPanelClosed() { closed.set("closed"); }
        });
        // The panel appears asynchronously, so the test waits for a dialog before inspecting it.
        AccountTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // The WebView is the first child of rl_content. The URL it last loaded shows which page
        // opened and carries the member's access_token and alliance_id.
        WebView page = (WebView) ((ViewGroup) panel.findViewById(R.id.rl_content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://api.sg.vendor.example/realname/verify?access_token="));
        assertTrue(url, url.contains("alliance_id=" + iggId));

        // Closing the panel from code must still reach onPanelClosed and dismiss the dialog.
        compliance.closeRealNameVerificationPanel();
        assertEquals("closed", AccountTestSupport.await(closed));
        assertFalse(panel.isShowing());
    }
}
