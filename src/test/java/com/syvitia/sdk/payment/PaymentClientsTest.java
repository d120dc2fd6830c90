/*
 * Drives IGGPaymentClientProxy for Google Play, Bazaar and Samsung against PlayStoreStandIn,
 * IabStoreStandIn and GalaxyStoreStandIn. Each test registers products, calls init, and then runs
 * purchase, acknowledge or delivery, query, consume and SKU-detail steps in that order, checking
 * the reported code after every step. Each listener writes its result into a shared
 * AtomicReference, and the test reads it back through PaymentTestSupport.await. Because those
 * references are shared, the steps must run one after another. tearDown destroys whichever client
 * init built.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.trivialdrives.util.IabStoreStandIn;
import com.samsung.android.sdk.iap.lib.helper.GalaxyStoreStandIn;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Buying, finishing and recovering purchases through each store client. */
@RunWith(RobolectricTestRunner.class)
public class PaymentClientsTest extends PaymentTestSupport {

    private Activity activity;
    private IGGPaymentClientProxy client;
    /**
     * Holds the last error from init, purchasing, acknowledging or consuming. Every step
     * overwrites it, so a test reads it once per step before starting the next one.
     */
    private final AtomicReference<IGGException> error = new AtomicReference<>();
    /**
     * Holds the list from the last purchase or query. A null list from the store is stored as an
     * empty list, so the await still gets a value.
     */
    private final AtomicReference<List<IGGPaymentClientPurchase>> purchases = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        activity = PaymentTestSupport.activity();
    }

    @After
    public void tearDown() {
        // client is assigned only in init, so this releases the proxy that the test built.
        client.destroy();
    }

    /**
     * Builds a proxy for the given store and asserts that initialising it reported no error. Each
     * test registers its products before calling this.
     */
    private void init(IGGSDKConstant.PaymentType type) throws Exception {
        client = new IGGPaymentClientProxy(activity, type);
        client.init(new IGGPaymentClientInitializeListener() {
            @Override
            public void onInitialized(IGGException exception) {
                error.set(exception);
            }
        });
        assertTrue(PaymentTestSupport.await(error).isNone());
    }

    /**
     * Shared purchase callback for all three stores. It stores the list before the error, so once
     * the awaited error arrives, the list from the same call is already in place.
     */
    private final IGGPaymentClientPurchasedListener purchased = new IGGPaymentClientPurchasedListener() {
        @Override
        public void onPurchased(IGGException exception, List<IGGPaymentClientPurchase> list) {
            purchases.set(list == null ? Collections.<IGGPaymentClientPurchase>emptyList() : list);
            error.set(exception);
        }
    };

    /**
     * Returns the owned purchases. Inside these tests a query is expected never to fail.
     */
    private List<IGGPaymentClientPurchase> query() throws Exception {
        client.queryPurchases(new IGGPaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(IGGException exception, List<IGGPaymentClientPurchase> list) {
                assertTrue(exception.isNone());
                purchases.set(list == null ? Collections.<IGGPaymentClientPurchase>emptyList() : list);
            }
        });
        return PaymentTestSupport.await(purchases);
    }

    /**
     * Consumes with a fixed payload and returns whatever error the store reports. The Google test
     * calls this twice on one purchase: the first call succeeds and the repeat gets -1.
     */
    private IGGException consume(IGGPaymentClientPurchase purchase) throws Exception {
        client.consume(purchase, "payload", new IGGPaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(IGGException exception, IGGPaymentClientPurchase p) {
                error.set(exception);
            }
        });
        return PaymentTestSupport.await(error);
    }

    private List<IGGPaymentClientSkuDetails> skuDetails() throws Exception {
        final AtomicReference<List<IGGPaymentClientSkuDetails>> details = new AtomicReference<>();
        // In-app and subscription ids go in separate lists. In the Google test 1002 was never
        // added, so only two details come back, with the 2001 subscription at index 1.
        client.querySkuDetails(Arrays.asList("1001", "1002"), Collections.singletonList("2001"),
                new IGGPaymentClientQuerySkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(IGGException exception, List<IGGPaymentClientSkuDetails> list) {
                        // Only the list is kept; the exception is ignored.
                        details.set(list);
                    }
                });
        return PaymentTestSupport.await(details);
    }

    @Test
    public void googleBillingBuysAcknowledgesAndConsumes() throws Exception {
        PlayStoreStandIn.addSku("1001", "inapp", "$0.99", 990000, "USD");
        PlayStoreStandIn.addSku("2001", "subs", "$9.99", 9990000, "USD");
        init(IGGSDKConstant.PaymentType.GOOGLE_PLAY);

        // Before PlayStoreStandIn.pay, the registered 1001 ends with -3. The unregistered 1002
        // ends with -1, so the two codes keep these cases apart.
        client.purchaseFlow("1001", "inapp", "role-1", "payload", purchased);
        assertEquals("-3", PaymentTestSupport.await(error).getCode());
        client.purchaseFlow("1002", "inapp", "role-1", "payload", purchased);
        assertEquals("-1", PaymentTestSupport.await(error).getCode());

        PlayStoreStandIn.pay("1001");
        client.purchaseFlow("1001", "inapp", "role-1", "payload", purchased);
        assertTrue(PaymentTestSupport.await(error).isNone());
        // Clearing purchases keeps this list apart from the one query() stores next.
        IGGPaymentClientPurchase purchase = purchases.getAndSet(null).get(0);
        assertEquals("1001", purchase.getSku());
        // A fresh purchase starts unacknowledged. After acknowledging it, the query shows it
        // acknowledged.
        assertFalse(purchase.isAcknowledged());

        client.acknowledgePurchase(purchase, "payload", new IGGPaymentClientAcknowledgePurchaseListener() {
            @Override
            public void onAcknowledgeFinished(IGGException exception) {
                error.set(exception);
            }
        });
        assertTrue(PaymentTestSupport.await(error).isNone());
        List<IGGPaymentClientPurchase> owned = query();
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());

        // Consuming removes the purchase from the owned list. A second consume of the same
        // purchase is refused with -1.
        assertTrue(consume(purchase).isNone());
        assertEquals(0, query().size());
        assertEquals("-1", consume(purchase).getCode());

        List<IGGPaymentClientSkuDetails> details = skuDetails();
        assertEquals(2, details.size());
        assertEquals("$9.99", details.get(1).getPrice());
    }

    @Test
    public void iabHelperCompletesPurchasesThroughActivityResults() throws Exception {
        // 10,000,000,000 micros is beyond the int range, so the amount is passed as a long.
        IabStoreStandIn.addSku("1001", "inapp", "IRR 10000", 10000000000L, "IRR");
        init(IGGSDKConstant.PaymentType.BAZAAR);

        client.purchaseFlow("1001", "inapp", "role-1", "order-1", purchased);
        // With the IAB helper, a flow finishes only when the activity result carrying request code
        // 53714 is passed back. With the item unpaid, that result gives -3.
        assertTrue(client.onActivityResult(53714, Activity.RESULT_OK, null));
        assertEquals("-3", PaymentTestSupport.await(error).getCode());

        IabStoreStandIn.pay("1001");
        client.purchaseFlow("1001", "inapp", "role-1", "order-2", purchased);
        // A result with another request code is not claimed, and the order-2 flow stays waiting.
        assertFalse(client.onActivityResult(1, Activity.RESULT_OK, null));
        // Starting order-3 while order-2 still waits fails at once with -2. The later 53714 result
        // then completes the waiting purchase without error.
        client.purchaseFlow("1001", "inapp", "role-1", "order-3", purchased);
        assertEquals("-2", PaymentTestSupport.await(error).getCode());
        assertTrue(client.onActivityResult(53714, Activity.RESULT_OK, null));
        assertTrue(PaymentTestSupport.await(error).isNone());
        IGGPaymentClientPurchase purchase = purchases.getAndSet(null).get(0);
        assertEquals("1001", purchase.getSku());
        // Index 1 of submit's result is the delivery state: a paid Bazaar purchase gets
        // REQUEST_ACK.
        assertEquals(IGGPaymentDeliveryState.REQUEST_ACK, submit(IGGSDKConstant.PaymentType.BAZAAR, purchase)[1]);
        // Rebuilds the same purchase JSON with its token replaced by "unpaid", which the store
        // never issued. That purchase gets no delivery state.
        assertNull(submit(IGGSDKConstant.PaymentType.BAZAAR, new IGGPaymentClientPurchase(new com.android.trivialdrives.util.Purchase(
                "inapp", purchase.getOriginalJson().replace(purchase.getToken(), "unpaid"), "")))[1]);

        List<IGGPaymentClientPurchase> owned = query();
        assertEquals(1, owned.size());
        // Consumes the purchase as returned by query, not the object from the flow.
        assertTrue(consume(owned.get(0)).isNone());
        assertEquals(0, query().size());
        assertEquals("IRR 10000", skuDetails().get(0).getPrice());
    }

    @Test
    public void samsungBuysWithTheServersOrderNumberAndDelivers() throws Exception {
        // Makes a guest session for IGG id 20002 current before the client is built.
        IGGSession.currentSession = IGGSession.generateSession(IGGSDKConstant.IGGLoginType.GUEST, "20002", "key",
                false, "", "", "");
        GalaxyStoreStandIn.addProduct("1001", "Gems", 0.99, "USD", true);
        GalaxyStoreStandIn.addProduct("1002", "Chest", 4.99, "USD", true);
        init(IGGSDKConstant.PaymentType.SAMSUNG);
        // The payload carries server_id and cha_id. cha_id later appears as the characterId of the
        // order request.
        String payload = "{\"server_id\":\"s1\",\"cha_id\":\"c1\"}";

        // The role id is null here; the character sent to the server comes from the payload
        // instead.
        client.purchaseFlow("1001", "item", null, payload, purchased);
        assertEquals("-3", PaymentTestSupport.await(error).getCode());
        GalaxyStoreStandIn.pay("1001", "forged");
        client.purchaseFlow("1001", "item", null, payload, purchased);
        // Paying with the token "forged" makes the flow end with 120908 rather than succeed.
        assertEquals("120908", PaymentTestSupport.await(error).getCode());

        GalaxyStoreStandIn.pay("1001");
        client.purchaseFlow("1001", "item", null, payload, purchased);
        assertTrue(PaymentTestSupport.await(error).isNone());
        IGGPaymentClientPurchase purchase = purchases.getAndSet(null).get(0);
        // Each of the three flows sends an order request. Index 2 belongs to the successful one,
        // and its characterId is c1 from the payload.
        assertEquals("c1", backend.requests("/samsung/app/order").get(2).param("characterId"));

        assertEquals(IGGPaymentDeliveryState.REQUEST_ACK, submit(IGGSDKConstant.PaymentType.SAMSUNG, purchase)[1]);
        // The notify request carries the id of the purchase that was delivered.
        assertEquals(purchase.getPurchaseId(), backend.requests("/samsung/app/notify").get(0).param("purchase_id"));

        // Two purchases are owned here; consuming the delivered one leaves one.
        assertEquals(2, query().size());
        assertTrue(consume(purchase).isNone());
        assertEquals(1, query().size());
        // The Samsung price is built from currency code and amount, for example USD and 0.99
        // become "USD 0.99".
        assertEquals("USD 0.99", skuDetails().get(0).getPrice());
    }
}
