/*
 * Checks server-side delivery against StubBackend. Google Play purchases go through the submit
 * helper, Amazon receipts and T-Store transactions through IGGPaymentGateway, and subscription
 * notify and availability through IGGNewPaymentGateway and its wrapper. Each listener copies its
 * arguments into an AtomicReference, which the test reads with PaymentTestSupport.await. Keys put
 * into backend.store steer how the backend answers. The requests it recorded are read back to
 * check the parameters sent and how many attempts were made.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.payment.service.IGGNewPaymentGatewayWrapper;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.service.IGGPaymentGateway;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Delivery of Play purchases, and subscriptions through the PMS gateway. */
@RunWith(RobolectricTestRunner.class)
public class PaymentGatewaysTest extends PaymentTestSupport {

    /**
     * Signed purchase JSON: the first %s is the product id and the second the purchase token. A
     * token such as "forged" builds a purchase the store does not hold.
     */
    private static final String SIGNED = "{\"orderId\":\"GPA.1\",\"productId\":\"%s\",\"purchaseToken\":\"%s\"}";

    @Test
    public void googlePlayDeliveryStatesFollowTheServersCode() throws Exception {
        // Submitting one paid purchase three times walks it through REQUEST_ACK, PROCESSING and
        // DELIVERED, one state per call, as the server answers.
        IGGPaymentClientPurchase paid = PaymentTestSupport.buyOnPlay("1001", "inapp");
        assertEquals(IGGPaymentDeliveryState.REQUEST_ACK, submit(IGGSDKConstant.PaymentType.GOOGLE_PLAY, paid)[1]);
        assertEquals(IGGPaymentDeliveryState.PROCESSING, submit(IGGSDKConstant.PaymentType.GOOGLE_PLAY, paid)[1]);
        assertEquals(IGGPaymentDeliveryState.DELIVERED, submit(IGGSDKConstant.PaymentType.GOOGLE_PLAY, paid)[1]);
        // The first callback request must carry the game id and google_play as the payment type.
        StubBackend.Request request = backend.requests("/android/callback.php").get(0);
        assertEquals(PaymentTestSupport.GAME_ID, request.param("gameid"));
        assertEquals("google_play", request.param("payment_type"));

        // A purchase the store does not hold is not delivered.
        Object[] failed = submit(IGGSDKConstant.PaymentType.GOOGLE_PLAY, new IGGPaymentClientPurchase("inapp", new Purchase(String.format(SIGNED, "1001", "forged"), "sig")));
        // Index 0 is whether the purchase was submitted; for the forged token it is false and no
        // state is given.
        assertFalse((Boolean) failed[0]);
        assertNull(failed[1]);

    }

    /**
     * Submits a T-Store transaction with a fixed receipt and joins the callback's three values
     * with spaces. An unrecorded transaction gives "true false signed-receipt". This overload
     * takes eight strings and the Amazon one seven, which is how the two are told apart.
     */
    private String tstore(String transaction) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        new IGGPaymentGateway().submit(PaymentTestSupport.GAME_ID, transaction, "signed-receipt", "20002", "1.0", "device",
                "s1", "payload", (submitted, verified, signdata) -> result.set(submitted + " " + verified + " " + signdata));
        return PaymentTestSupport.await(result);
    }

    private String amazon(String receipt) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        new IGGPaymentGateway().submit(receipt, "amazon-user", PaymentTestSupport.GAME_ID, "20002", "1001", "s1", "payload",
                (submitted, verified, token) -> result.set(submitted + " " + verified + " " + token));
        return PaymentTestSupport.await(result);
    }

    @Test
    public void amazonReceiptsAndTStoreTransactionsAreVerifiedOnlyWhenPaid() throws Exception {
        // Only R1 and TX1 are recorded as paid. Unrecorded ones are still submitted (first value
        // true) but not verified (second value false).
        backend.store.put("payment.amazon.receipts", Collections.singleton("R1"));
        backend.store.put("payment.tstore.transactions", Collections.singleton("TX1"));
        assertEquals("true true R1", amazon("R1"));
        assertEquals("true false R2", amazon("R2"));
        assertEquals("true true signed-receipt", tstore("TX1"));
        assertEquals("true false signed-receipt", tstore("TX2"));
    }

    /**
     * With a gateway, the notify goes straight through it. With null, it goes through a new
     * IGGNewPaymentGatewayWrapper. Either way the error, result and retry profile come back in
     * that order.
     */
    private Object[] notify(IGGNewPaymentGateway gateway, String transaction, String signed) throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener = new IGGNewPaymentGateway.IGGSubscriptionNotifiedListener() {
            @Override
            public void onResult(IGGException e, IGGNewPaymentGateway.IGGNotifySubscriptionResult r, IGGNewPaymentGateway.IGGRequestRetryProfile p) {
                result.set(new Object[]{e, r, p});
            }
        };
        if (gateway != null) {
            gateway.notifySubscription(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "20002", "player", PaymentTestSupport.GAME_ID,
                    signed, "sig", transaction, "payload", listener);
        } else {
            new IGGNewPaymentGatewayWrapper(PaymentTestSupport.GAME_ID, "key").notifySubscription(IGGSDKConstant.PaymentType.GOOGLE_PLAY,
                    "20002", "player", PaymentTestSupport.GAME_ID, signed, "sig", transaction, "payload", listener);
        }
        return PaymentTestSupport.await(result);
    }

    /**
     * Same split as notify(): a given gateway asks directly, null goes through the wrapper.
     * Returns the error, availability flag and retry profile.
     */
    private Object[] available(IGGNewPaymentGateway gateway, String product) throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener = new IGGNewPaymentGateway.IGGSubscriptionAvailableListener() {
            @Override
            public void onResult(IGGException e, boolean isAvailable, IGGNewPaymentGateway.IGGRequestRetryProfile p) {
                result.set(new Object[]{e, isAvailable, p});
            }
        };
        if (gateway != null) {
            gateway.isSubscriptionAvailable("20002", PaymentTestSupport.GAME_ID, product, listener);
        } else {
            new IGGNewPaymentGatewayWrapper(PaymentTestSupport.GAME_ID, "key").isSubscriptionAvailable("20002",
                    PaymentTestSupport.GAME_ID, product, listener);
        }
        return PaymentTestSupport.await(result);
    }

    @Test
    public void subscriptionsAreNotifiedAndAvailableWithRetryProfiles() throws Exception {
        IGGNewPaymentGateway gateway = new IGGNewPaymentGateway();
        String signed = PaymentTestSupport.buyOnPlay("2001", "subs").getOriginalJson();
        // The subscription is not available until it has been notified.
        assertFalse((Boolean) available(gateway, "2001")[1]);

        Object[] notified = notify(gateway, "T1", signed);
        assertTrue(((IGGException) notified[0]).isNone());
        assertEquals("20002", ((IGGNewPaymentGateway.IGGNotifySubscriptionResult) notified[1]).IGGID);
        // A repeat notify for transaction T1 still succeeds but returns no IGGID, unlike the
        // first.
        Object[] again = notify(gateway, "T1", signed);
        assertTrue(((IGGNewPaymentGateway.IGGNotifySubscriptionResult) again[1]).isSuccess());
        assertNull(((IGGNewPaymentGateway.IGGNotifySubscriptionResult) again[1]).IGGID);
        assertTrue((Boolean) available(gateway, "2001")[1]);

        // A forged token fails with 120504 on base code 120501, and the profile marks it as not
        // worth retrying.
        Object[] bad = notify(gateway, "T2", String.format(SIGNED, "2001", "forged"));
        assertEquals("120504", ((IGGException) bad[0]).getCode());
        assertEquals("120501", ((IGGException) bad[0]).getBaseErrorCode());
        assertFalse(((IGGNewPaymentGateway.IGGRequestRetryProfile) bad[2]).isRetryable);
        // An empty product id fails with 120604 and a retry interval of 1.
        Object[] missing = available(gateway, "");
        assertEquals("120604", ((IGGException) missing[0]).getCode());
        assertEquals(1, ((IGGNewPaymentGateway.IGGRequestRetryProfile) missing[2]).retryInterval);

        // Setting payment.busy makes the next notify come back with a retryable profile.
        backend.store.put("payment.busy", new AtomicInteger(1));
        Object[] busy = notify(gateway, "T3", signed);
        assertTrue(((IGGNewPaymentGateway.IGGRequestRetryProfile) busy[2]).isRetryable);

        backend.store.put("payment.busy", new AtomicInteger(1));
        // Through the wrapper, the same busy setting still ends with no error. The extra requests
        // on /Android/Sub/notify show it sent the notify more than once.
        assertTrue(((IGGException) notify(null, "T3", signed)[0]).isNone());
        assertEquals(3, backend.requests("/Android/Sub/notify").size() - 3);
        // With a busy count of 2, the wrapped availability check still ends with 120604. The count
        // check shows how many requests it sent before giving up.
        backend.store.put("payment.busy", new AtomicInteger(2));
        assertEquals("120604", ((IGGException) available(null, "2001")[0]).getCode());
        assertEquals(2, backend.requests("/isSubscriptionAvailable").size() - 3);
    }
}
