/*
 * Shared base for payment tests that sets up each test the way a game would. Before each test it
 * resets PlayStoreStandIn, IabStoreStandIn and GalaxyStoreStandIn, writes a card file and
 * configures the IGGSDKFundamental singleton with game id, keys and the SG regional center. It
 * then starts StubBackend, and stops it after the test. Subclasses buy through buyOnPlay and hand
 * the purchase to submit. Both block in await, which pumps the Robolectric main looper until an
 * asynchronous callback fills an AtomicReference.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.trivialdrives.util.IabStoreStandIn;
import com.samsung.android.sdk.iap.lib.helper.GalaxyStoreStandIn;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.service.IGGPaymentGateway;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Starts the stand-in backend with a card file and sets the SDK up the way a game does. */
abstract class PaymentTestSupport {

    static final String GAME_ID = "1051029902";
    /**
     * A format string whose only placeholder sits inside device_limit: writeCards(file, "") gives
     * "device_limit":[], and writeCards(file, "\"x\"") gives ["x"]. The user id "20002" in
     * user_limit is the same one that submit sends.
     */
    static final String CARDS = "{\"card_data\":[{\"id\":1001,\"title\":\"Gems\",\"price\":0.99},"
            + "{\"id\":1002,\"title\":\"Chest\",\"price\":4.99}],"
            + "\"sub_card\":[{\"id\":2001,\"title\":\"Monthly\",\"price\":9.99}],"
            + "\"user_limit\":[\"20002\"],\"device_limit\":[%s],\"spent\":{\"30003\":50}}";

    /**
     * A fresh folder per test keeps each test's card file apart, and JUnit removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        File dir = folder.getRoot();
        // addSku and pay are static, so the store classes hold their SKUs and payments between
        // tests until reset here.
        PlayStoreStandIn.reset();
        IabStoreStandIn.reset();
        GalaxyStoreStandIn.reset();
        writeCards(new File(dir, "cards.json"), "");
        // The card file is written and its path put in stub.payment.cards before
        // StubBackend.start() runs.
        System.setProperty("stub.payment.cards", new File(dir, "cards.json").getPath());
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        sdk.setApplication((Application) RuntimeEnvironment.getApplication());
        sdk.setGameId(GAME_ID);
        sdk.setSecretKey("secret");
        sdk.setPaymentKey("payment-key");
        sdk.setRegionalCenter(IGGSDKConstant.IGGIDC.SG);
        backend = StubBackend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void writeCards(File file, String deviceLimit) throws Exception {
        Files.write(file.toPath(), String.format(CARDS, deviceLimit).getBytes(StandardCharsets.UTF_8));
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A Play purchase that the test pays for, bought through the SDK's Play client. */
    static IGGPaymentClientPurchase buyOnPlay(String sku, String type) throws Exception {
        // The price is given in micros, so 1000000 matches the "$1.00" shown. pay(sku) makes this
        // SKU one the test pays for, so the purchase flow below completes.
        PlayStoreStandIn.addSku(sku, type, "$1.00", 1000000, "USD");
        PlayStoreStandIn.pay(sku);
        IGGPaymentClientProxy client = new IGGPaymentClientProxy(activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        AtomicReference<Object> ready = new AtomicReference<>();
        // init must finish before purchaseFlow. await returns once the init callback has set any
        // non-null value.
        client.init(ready::set);
        await(ready);
        AtomicReference<List<IGGPaymentClientPurchase>> bought = new AtomicReference<>();
        // The error argument is ignored. A failed purchase leaves the reference null, so await
        // ends in its "no callback" assertion after 20 s rather than failing here.
        client.purchaseFlow(sku, type, "role-1", "payload", (e, list) -> bought.set(list));
        IGGPaymentClientPurchase purchase = await(bought).get(0);
        // Each buy uses its own client and destroys it once the purchase has been taken.
        client.destroy();
        return purchase;
    }

    /** The payment gateway's answer to a submitted purchase: whether it was taken, and its delivery state. */
    static Object[] submit(IGGSDKConstant.PaymentType type, IGGPaymentClientPurchase purchase) throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback keeps only ok and state, dropping the returned purchase and the retry
        // argument.
        new IGGPaymentGateway().submit(type, purchase, GAME_ID, "20002", "s1", "payload", "c1",
                (ok, state, p, retry) -> result.set(new Object[]{ok, state}));
        return await(result);
    }

    /** Runs the main looper (its clock too) until the value arrives, at most 20 s. */
    static <T> T await(AtomicReference<T> value) throws InterruptedException {
        // The deadline is 20 s of wall time. Each pass moves the looper clock 50 ms, runs what is
        // due, and sleeps 10 ms of real time so background threads can deliver.
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNotNull("no callback", value.get());
        // getAndSet(null) empties the reference so the same one can be awaited again for a later
        // callback.
        return value.getAndSet(null);
    }
}
