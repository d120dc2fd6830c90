/*
 * Covers IGGPaymentService order calls for MyCard, Blue, Samsung, WeChat and Alipay, the
 * approval-app notify, the item list, and IGGMycardOrderInfoService, all against the stubbed
 * backend. Each listener packs its result into an AtomicReference, which is read back with
 * PaymentTestSupport.await. An empty IGG id is the failing case throughout. Successes are checked
 * by the form of the returned number or data, not an exact value.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.service.IGGMycardOrderInfoService;
import com.syvitia.sdk.service.IGGPaymentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Orders of the other channels, the approval notify, the item list and MyCard. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest extends PaymentTestSupport {

    private final AtomicReference<String> serial = new AtomicReference<>();
    /**
     * Joins code and serial with a colon. A success reads like "0:SN123"; a failure with no serial
     * reads "1:null", since a null serial is joined as the text null.
     */
    private final IGGPaymentService.PaymentItemsOrdersSerialListener serialListener = new IGGPaymentService.PaymentItemsOrdersSerialListener() {
        @Override
        public void onPaymentItemsOrdersSerialFinished(IGGException exception, String orderSerial) {
            serial.set(exception.getCode() + ":" + orderSerial);
        }
    };

    @Test
    public void ordersOfOtherChannels() throws Exception {
        IGGPaymentService service = new IGGPaymentService();
        service.getOrdersSerialNumber("mycard", "20002", 1001, 1, "TWD", "c1", "s1", "payload", serialListener);
        assertTrue(PaymentTestSupport.await(serial).matches("0:SN\\d+"));
        service.getOrdersSerialNumber("mycard", "", 1001, 1, "TWD", "c1", "s1", "payload", serialListener);
        assertEquals("1:null", PaymentTestSupport.await(serial));
        service.getBlueOrdersSerialNumber("20002", 1001, 1, "USD", "c1", "s1", "payload", serialListener);
        assertTrue(PaymentTestSupport.await(serial).matches("0:SN\\d+"));
        // The Blue order reaches /api/BlueMobile/order.php exactly once.
        assertEquals(1, backend.requests("/api/BlueMobile/order.php").size());
        service.getSamsungOrdersSerialNumber("20002", "1001", "c1", "s1", serialListener);
        // Samsung serials start with SS instead of SN.
        assertTrue(PaymentTestSupport.await(serial).matches("0:SS\\d+"));
        service.getSamsungOrdersSerialNumber("", "1001", "c1", "s1", serialListener);
        assertEquals("1:null", PaymentTestSupport.await(serial));

        final AtomicReference<String> wechat = new AtomicReference<>();
        service.getWeChatOrder("20002", "1001", "Gems", "0.99", "1", "payload", new IGGPaymentService.PaymentAdvanceOrderDataListener() {
            @Override
            public void onPaymentLoadDataFinished(IGGException exception, boolean success, String data) {
                wechat.set(success + ":" + data);
            }
        });
        String data = PaymentTestSupport.await(wechat);
        assertTrue(data.startsWith("true:"));
        // The first five characters are "true:"; the rest is JSON whose itemId is 1001.
        assertEquals("1001", new JSONObject(data.substring(5)).getString("itemId"));

        final AtomicReference<String[]> alipay = new AtomicReference<>();
        service.getAlipayOrder("20002", "1001", "Gems", "0.99", "1", "subject=Gems&total=0.99", "payload",
                new IGGPaymentService.PaymentOrdersNoListener() {
                    @Override
                    public void onPaymentOrdersNoLoadFinished(IGGException exception, String orderNum, String sign, String notifyUrl) {
                        alipay.set(new String[]{exception.getCode(), orderNum, sign, notifyUrl});
                    }
                });
        String[] order = PaymentTestSupport.await(alipay);
        assertTrue(order[1].startsWith("AL"));
        // The raw sign contains no '=' character. Once URL-decoded it is 44 characters long.
        assertEquals(44, URLDecoder.decode(order[2], "UTF-8").length());
        assertFalse(order[2].contains("="));
        // An empty order string fails with code 1.
        service.getAlipayOrder("20002", "1001", "Gems", "0.99", "1", "", "payload", new IGGPaymentService.PaymentOrdersNoListener() {
            @Override
            public void onPaymentOrdersNoLoadFinished(IGGException exception, String orderNum, String sign, String notifyUrl) {
                alipay.set(new String[]{exception.getCode(), orderNum});
            }
        });
        assertEquals("1", PaymentTestSupport.await(alipay)[0]);

        final AtomicReference<IGGException> approval = new AtomicReference<>();
        IGGPaymentService.ApprovalAppNotifyListener approvalListener = new IGGPaymentService.ApprovalAppNotifyListener() {
            @Override
            public void onComplete(IGGException exception) {
                approval.set(exception);
            }
        };
        service.getApprovalAppNotify("0", "20002", "1001", "1", "USD", "payload", approvalListener);
        assertTrue(PaymentTestSupport.await(approval).isNone());
        service.getApprovalAppNotify("0", "", "1001", "1", "USD", "payload", approvalListener);
        // An empty IGG id makes the approval notify fail with 120701.
        assertEquals("120701", PaymentTestSupport.await(approval).getCode());
    }

    @Test
    public void itemListsAndMyCardOrders() throws Exception {
        final AtomicReference<List<IGGGameItem>> items = new AtomicReference<>();
        new IGGPaymentService().loadItemsList("20002", "android", new IGGPaymentService.PaymentItemsListListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> list) {
                items.set(list);
            }
        });
        // The item list for 20002 on android holds two items.
        assertEquals(2, PaymentTestSupport.await(items).size());

        IGGMycardOrderInfoService mycard = new IGGMycardOrderInfoService();
        mycard.loadItems("TWD", "mycard", new IGGMycardOrderInfoService.PaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> itemList) {
                items.set(itemList);
            }
        });
        assertEquals("Gems", PaymentTestSupport.await(items).get(0).getTitle());
        // The first product request came from loadItemsList, so index 1 is the MyCard one, named
        // by p_name.
        assertEquals("mycard", backend.requests("/api/product.php").get(1).param("p_name"));

        final AtomicReference<String> order = new AtomicReference<>();
        IGGMycardOrderInfoService.PaymentItemsOrdersSerialListener orderListener = new IGGMycardOrderInfoService.PaymentItemsOrdersSerialListener() {
            @Override
            public void onPaymentItemsOrdersSerialFinished(String serialID) {
                order.set(serialID);
            }
        };
        mycard.getOrderNumber("mycard", "20002", 1001, 1, "payload", orderListener);
        assertTrue(PaymentTestSupport.await(order).startsWith("SN"));
        mycard.getOrderNumber("mycard", "", 1001, 1, "payload", orderListener);
        // On failure, the MyCard service gives an empty serial rather than null.
        assertEquals("", PaymentTestSupport.await(order));
    }
}
