/*
 * Loads payment items through IGGPaymentItemsLoadingManager for Google Play and Samsung, and
 * checks the store prices added to items, the cached list served while the backend's card file is
 * gone, and the retry after it returns. Limit states from IGGPaymentService are checked by IGG id,
 * device and monthly quota. The listener field sends fresh lists to loaded and cached lists to
 * cached, and the tests read both through PaymentTestSupport.await. The card file's path comes
 * from the stub.payment.cards system property. Moving or rewriting that file is how a test changes
 * what the backend serves.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStoreStandIn;
import com.samsung.android.sdk.iap.lib.helper.GalaxyStoreStandIn;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.service.IGGPaymentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Store items with store prices, the cache and retries, and purchase limits. */
@RunWith(RobolectricTestRunner.class)
public class PaymentItemsTest extends PaymentTestSupport {

    private final AtomicReference<List<IGGGameItem>> loaded = new AtomicReference<>();
    private final AtomicReference<List<IGGGameItem>> cached = new AtomicReference<>();
    /**
     * Every fresh load in these tests must report no error; cached lists arrive through the second
     * callback.
     */
    private final IIGGLoadItemsListener listener = new IIGGLoadItemsListener() {
        @Override
        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items) {
            assertFalse(exception.isOccurred());
            loaded.set(items);
        }

        @Override
        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
            cached.set(items);
        }
    };

    /**
     * Google Play manager for the given IGG id on the android platform.
     */
    private IGGPaymentItemsLoadingManager manager(String iggId) {
        return new IGGPaymentItemsLoadingManager(PaymentTestSupport.activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY,
                iggId, "android", true);
    }

    @Test
    public void loadItemsFillsStorePricesAndLimits() throws Exception {
        PlayStoreStandIn.addSku("1001", "inapp", "€1.09", 1090000, "EUR");
        PlayStoreStandIn.addSku("2001", "subs", "€10.99", 10990000, "EUR");
        IGGPaymentItemsLoadingManager manager = manager("20002");
        assertTrue(manager.loadItems(listener));
        // A second loadItems while the first is still running returns false.
        assertFalse(manager.loadItems(listener));

        List<IGGGameItem> items = PaymentTestSupport.await(loaded);
        // Three items come back, with 2001 first. 1001 has 1,090,000 micros, that is €1.09. The
        // third gets no store price and keeps its own 4.99.
        assertEquals(3, items.size());
        assertEquals(Integer.valueOf(2001), items.get(0).getId());
        assertEquals("€10.99", items.get(0).getPurchase().getThirdPlatformCurrencyPrice());
        assertEquals(Integer.valueOf(1001), items.get(1).getId());
        assertEquals(1090000, items.get(1).getPurchase().getGooglePlayPriceAmountMicros());
        assertEquals("EUR", items.get(1).getPurchase().getThirdPlatformPriceCurrencyCode());
        assertNull(items.get(2).getPurchase().getThirdPlatformCurrencyPrice());
        assertEquals(4.99, items.get(2).getPurchase().getPrice(), 0);
        // IGG id 20002 is limited per user.
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue(), manager.getPurchaseLimit());
        manager.destroy();
    }

    @Test
    public void samsungPriceErrorStillGivesTheItems() throws Exception {
        GalaxyStoreStandIn.addProduct("1001", "Gems", 0.99, "USD", true);
        IGGPaymentItemsLoadingManager manager = new IGGPaymentItemsLoadingManager(PaymentTestSupport.activity(),
                IGGSDKConstant.PaymentType.SAMSUNG, "40004", "samsung", true);
        manager.loadItems(listener);
        List<IGGGameItem> items = PaymentTestSupport.await(loaded);
        // All three items still arrive, but index 1 has no store price filled in.
        assertEquals(3, items.size());
        assertNull(items.get(1).getPurchase().getThirdPlatformCurrencyPrice());
        manager.destroy();
    }

    @Test
    public void serverDownGivesCachedItemsThenRetries() throws Exception {
        IGGPaymentItemsLoadingManager first = manager("40004");
        // Store prices are switched off so only the backend and the cache decide the result.
        first.setGetGooglePlayPrice(false);
        first.loadItems(listener);
        assertEquals(3, PaymentTestSupport.await(loaded).size());
        first.destroy();

        File cards = new File(System.getProperty("stub.payment.cards"));
        File moved = new File(folder.getRoot(), "moved.json");
        // With the card file moved away, the next load can only give the items cached by the first
        // one.
        assertTrue(cards.renameTo(moved));
        IGGPaymentItemsLoadingManager manager = manager("40004");
        manager.setGetGooglePlayPrice(false);
        manager.loadItems(listener);
        List<IGGGameItem> fromCache = PaymentTestSupport.await(cached);
        assertEquals(3, fromCache.size());
        assertEquals(Integer.valueOf(2001), fromCache.get(0).getId());
        // No fresh list has arrived while the file is gone.
        assertNull(loaded.get());

        assertTrue(moved.renameTo(cards));
        assertEquals(3, PaymentTestSupport.await(loaded).size());
        // At least three requests: the first load, the failed one, and one or more retries.
        assertTrue(backend.requests("/api/product.php").size() >= 3);
        manager.destroy();
    }

    @Test
    public void limitStateFromUserDeviceAndQuota() throws Exception {
        IGGPaymentService service = new IGGPaymentService();
        final AtomicReference<IGGPaymentLimitStateResult> result = new AtomicReference<>();
        IGGPaymentService.PaymentLimitStateWithPriorityListener priority = new IGGPaymentService.PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException exception, IGGPaymentLimitStateResult r) {
                assertFalse(exception.isOccurred());
                result.set(r);
            }
        };
        IGGPurchaseRestriction restriction = new IGGPurchaseRestriction();
        // The monthly limit 30 is sent as anti_addiction_pcq "30.0".
        restriction.setMonthly(30);

        // 20002 is limited by user, 30003 with the flag true runs out of quota, and 40004 has no
        // limit.
        service.requestLimitState("20002", PaymentTestSupport.GAME_ID, 1, restriction, false, priority);
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser, PaymentTestSupport.await(result).getLimitation());
        service.requestLimitState("30003", PaymentTestSupport.GAME_ID, 1, restriction, true, priority);
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota, PaymentTestSupport.await(result).getLimitation());
        service.requestLimitState("40004", PaymentTestSupport.GAME_ID, 1, restriction, false, priority);
        IGGPaymentLimitStateResult none = PaymentTestSupport.await(result);
        assertFalse(none.isLimit());
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone, none.getLimitation());
        assertEquals("30.0", backend.requests("/api/limit_state.php").get(0).query.get("anti_addiction_pcq"));

        // Writing this device's UIID into the card file makes 40004 limited by device instead.
        PaymentTestSupport.writeCards(new File(System.getProperty("stub.payment.cards")),
                "\"" + IGGIdsManager.sharedInstance().getUIID() + "\"");
        service.requestLimitState("40004", PaymentTestSupport.GAME_ID, 1, restriction, false, priority);
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice, PaymentTestSupport.await(result).getLimitation());

        final AtomicReference<List<IGGPaymentLimitStateResult>> all = new AtomicReference<>();
        // The listing form returns three states; the first is not limited and the third is.
        service.requestLimitState("30003", PaymentTestSupport.GAME_ID, 1, 1, 30f, false, new IGGPaymentService.IGGPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException exception, List<IGGPaymentLimitStateResult> list) {
                all.set(list);
            }
        });
        List<IGGPaymentLimitStateResult> list = PaymentTestSupport.await(all);
        assertEquals(3, list.size());
        assertFalse(list.get(0).isLimit());
        assertTrue(list.get(2).isLimit());

        final AtomicReference<IGGException> error = new AtomicReference<>();
        service.requestLimitState("", PaymentTestSupport.GAME_ID, 1, restriction, false, new IGGPaymentService.PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException exception, IGGPaymentLimitStateResult r) {
                error.set(exception);
            }
        });
        // An empty IGG id fails with code 1.
        assertEquals("1", PaymentTestSupport.await(error).getCode());
    }
}
