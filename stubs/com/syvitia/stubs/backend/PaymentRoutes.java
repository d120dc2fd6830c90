/*
 * Stand-in backend routes of the payment servers (not to be had here): the product list, purchase
 * limits, order numbers of the other channels, and the PMS gateway that records deliveries and
 * subscriptions. The cards come from the JSON file named by the system property
 * "stub.payment.cards" (else payment_cards.json in "stubbackend.configDir"): {"card_data":[{"id","title","price"}], "sub_card":[…],
 * "user_limit":[IGG ids], "device_limit":[install ids (IGG-UIID)], "spent":{IGG id: amount this month}}.
 * The PMS gateway takes only a purchase that a store stand-in holds (one a test paid for). No
 * store client holds Amazon receipts or T-Store transactions: the gateway verifies only those that
 * a test put in the Sets under AMAZON_RECEIPTS and TSTORE_TRANSACTIONS.
 */
package com.syvitia.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.trivialdrives.util.IabStoreStandIn;
import com.samsung.android.sdk.iap.lib.helper.GalaxyStoreStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

final class PaymentRoutes {
    /** Number of coming PMS subscription requests to answer with a retryable error (a busy server). */
    static final String BUSY = "payment.busy";
    /** Amazon receipt ids that the test has paid (a Set). */
    static final String AMAZON_RECEIPTS = "payment.amazon.receipts";
    /** T-Store transaction ids that the test has paid (a Set). */
    static final String TSTORE_TRANSACTIONS = "payment.tstore.transactions";

    private PaymentRoutes() {
    }

    static void install(StubBackend backend) {
        backend.route("", "/", request -> handle(backend, request));
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> map(StubBackend backend, String name) {
        return (Map<String, T>) backend.store.computeIfAbsent(name, k -> new ConcurrentHashMap<String, T>());
    }

    private static String serial(StubBackend backend, String prefix) {
        AtomicInteger n = (AtomicInteger) backend.store.computeIfAbsent("payment.serial", k -> new AtomicInteger());
        return prefix + System.currentTimeMillis() + n.incrementAndGet();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject cards() throws Exception {
        String file = System.getProperty("stub.payment.cards",
                System.getProperty("stubbackend.configDir") + "/payment_cards.json");
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    private static boolean listed(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The receipt check: a Play or IAB purchase token that a store stand-in holds. */
    private static boolean paid(String token) {
        return PlayStoreStandIn.holds(token) || IabStoreStandIn.holds(token);
    }

    private static StubBackend.Response error(int code, Object data) throws Exception {
        return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", ""))
                .put("data", data).toString());
    }

    private static StubBackend.Response pmsError(int code, boolean retryable) throws Exception {
        return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", code)
                .put("retryable", retryable).put("retry_interval", 1)).toString());
    }

    private static boolean busy(StubBackend backend) {
        AtomicInteger busy = (AtomicInteger) backend.store.get(BUSY);
        return busy != null && busy.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
    }

    private static StubBackend.Response handle(StubBackend backend, StubBackend.Request r) throws Exception {
        String path = r.path;
        if (path.endsWith("/api/product.php")) {
            return products(r);
        } else if (path.endsWith("/api/limit_state.php")) {
            return limitState(backend, r);
        } else if (path.endsWith("/android/callback.php") || path.endsWith("/samsung/app/notify")
                || path.endsWith("/cafebazaar/callback.php")) {
            return deliver(backend, r);
        } else if (path.endsWith("/amazon_mobile/callback.php") || path.endsWith("/tstore/callback.php")) {
            boolean amazon = path.endsWith("/amazon_mobile/callback.php");
            Set<?> held = (Set<?>) backend.store.getOrDefault(amazon ? AMAZON_RECEIPTS : TSTORE_TRANSACTIONS, Collections.emptySet());
            boolean verified = !empty(r.param("u_id")) && held.contains(r.param(amazon ? "receipt_id" : "txid"));
            return StubBackend.Response.json(new JSONObject().put("code", verified ? "0" : amazon ? "-8" : "-1").toString());
        } else if (path.endsWith("/samsung/app/order")) {
            if (empty(r.param("u_id")) || empty(r.param("item_id"))) {
                return StubBackend.Response.json("{\"code\":\"1\"}");
            }
            return StubBackend.Response.json(new JSONObject().put("code", "0").put("data", serial(backend, "SS")).toString());
        } else if (path.startsWith("/api/") && path.endsWith("/order.php")) {
            if (empty(r.param("u_id")) || empty(r.param("item_id"))) {
                return StubBackend.Response.json("{\"code\":\"1\"}");
            }
            return StubBackend.Response.json(new JSONObject().put("code", "0").put("sn", serial(backend, "SN")).toString());
        } else if (path.endsWith("/wechat/app/order")) {
            if (empty(r.param("iggid")) || empty(r.param("itemId"))) {
                return error(1, "");
            }
            return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", "0"))
                    .put("data", new JSONObject().put("prepayid", serial(backend, "WX")).put("itemId", r.param("itemId"))).toString());
        } else if (path.endsWith("/alipay/app/order")) {
            if (empty(r.param("iggid")) || empty(r.param("orderInfo"))) {
                return error(1, "");
            }
            // Here sign is only the Base64 of a SHA-256 digest of orderInfo, with no key involved.
            // A real Alipay app-payment order string is instead signed with the merchant's private
            // key, usually RSA2 (SHA256withRSA).
            String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(r.param("orderInfo").getBytes(StandardCharsets.UTF_8)));
            return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", "0"))
                    .put("data", new JSONObject().put("sign", sign).put("orderNo", serial(backend, "AL"))
                            .put("notifyUrl", "http://pay.vendor.example/alipay/notify").put("orderInfo", r.param("orderInfo")))
                    .toString());
        } else if (path.endsWith("/Android/Sub/notify")) {
            return subscribe(backend, r);
        } else if (path.endsWith("/Trade/App/isSubscriptionAvailable")) {
            if (busy(backend)) {
                return pmsError(120600, true);
            }
            if (empty(r.param("u_id")) || empty(r.param("product_id"))) {
                return pmsError(120601, false);
            }
            Map<String, String> subscriptions = map(backend, "payment.subscriptions");
            boolean available = subscriptions.containsValue(r.param("u_id") + "/" + r.param("product_id"));
            return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", 0))
                    .put("data", new JSONObject().put("is_available", available)).toString());
        } else if (path.endsWith("/approval/app/notify")) {
            if (empty(r.param("u_id")) || empty(r.param("item_id"))) {
                return pmsError(120701, false);
            }
            map(backend, "payment.approvals").put(serial(backend, "AP"), r.param("u_id") + "/" + r.param("item_id"));
            return error(0, new JSONObject());
        }
        return null;
    }

    private static StubBackend.Response products(StubBackend.Request r) throws Exception {
        JSONObject cards = cards();
        JSONObject data = new JSONObject()
                .put("card_data", cards.optJSONArray("card_data") == null ? "[]" : cards.getJSONArray("card_data").toString())
                .put("sub_card", cards.optJSONArray("sub_card") == null ? "[]" : cards.getJSONArray("sub_card").toString())
                .put("user_limit", listed(cards.optJSONArray("user_limit"), r.param("m_id")))
                .put("device_limit", listed(cards.optJSONArray("device_limit"), r.header("IGG-UIID")));
        return error(0, data);
    }

    private static double price(JSONObject cards, String sku) {
        for (String list : new String[]{"card_data", "sub_card"}) {
            JSONArray array = cards.optJSONArray(list);
            for (int i = 0; array != null && i < array.length(); i++) {
                if (String.valueOf(array.optJSONObject(i).opt("id")).equals(sku)) {
                    return array.optJSONObject(i).optDouble("price", 0);
                }
            }
        }
        return 0;
    }

    private static StubBackend.Response limitState(StubBackend backend, StubBackend.Request r) throws Exception {
        String user = r.param("m_id");
        if (empty(user) || empty(r.param("g_id"))) {
            return error(1, new JSONArray());
        }
        JSONObject cards = cards();
        Map<String, Double> spentHere = map(backend, "payment.spent");
        double spent = cards.has("spent") ? cards.getJSONObject("spent").optDouble(user, 0) : 0;
        spent += spentHere.getOrDefault(user, 0.0);
        String quota = r.param("anti_addiction_pcq");
        boolean runOut = "1".equals(r.param("anti_addiction_enabled")) && !empty(quota)
                && Double.parseDouble(quota) >= 0 && spent >= Double.parseDouble(quota);
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("type", 10).put("limit", listed(cards.optJSONArray("user_limit"), user))
                        .put("message", "This account may not buy."))
                .put(new JSONObject().put("type", 20).put("limit", listed(cards.optJSONArray("device_limit"), r.header("IGG-UIID")))
                        .put("message", "This device may not buy."))
                .put(new JSONObject().put("type", 11).put("limit", runOut).put("message", "Monthly quota used up."));
        return error(0, data);
    }

    /**
     * Records a paid purchase for delivery; each submission of it moves it on: 0 acknowledged, 1 processing,
     * 2 delivered.
     */
    private static StubBackend.Response deliver(StubBackend backend, StubBackend.Request r) throws Exception {
        String user = r.param("u_id");
        String key;
        String sku;
        try {
            if (r.path.endsWith("/samsung/app/notify")) {
                key = GalaxyStoreStandIn.holds(r.param("purchase_id")) ? r.param("purchase_id") : null;
                sku = null;
            } else {
                JSONObject purchase = new JSONObject(r.param("signed_data"));
                key = paid(purchase.getString("purchaseToken")) ? purchase.getString("purchaseToken") : null;
                sku = purchase.getString("productId");
            }
        } catch (Exception e) {
            key = null;
            sku = null;
        }
        if (empty(user) || empty(key)) {
            return StubBackend.Response.json("{\"code\":\"-1\"}");
        }
        Map<String, Integer> deliveries = map(backend, "payment.deliveries");
        Integer state = deliveries.get(key);
        state = state == null ? 0 : Math.min(2, state + 1);
        deliveries.put(key, state);
        if (state == 0 && sku != null) {
            Map<String, Double> spent = map(backend, "payment.spent");
            spent.merge(user, price(cards(), sku), Double::sum);
        }
        return StubBackend.Response.json(new JSONObject().put("code", String.valueOf(state)).toString());
    }

    private static StubBackend.Response subscribe(StubBackend backend, StubBackend.Request r) throws Exception {
        if (busy(backend)) {
            return pmsError(120500, true);
        }
        String user = r.param("u_id");
        String transaction = r.param("transaction_id");
        String sku;
        try {
            JSONObject purchase = new JSONObject(r.param("signed_data"));
            sku = paid(purchase.getString("purchaseToken")) ? purchase.getString("productId") : null;
        } catch (Exception e) {
            sku = null;
        }
        if (empty(user) || empty(transaction) || empty(sku)) {
            return pmsError(120501, false);
        }
        Map<String, String> subscriptions = map(backend, "payment.subscriptions");
        if (subscriptions.putIfAbsent(transaction, user + "/" + sku) != null) {
            return pmsError(120413, false);
        }
        return error(0, new JSONObject().put("u_id", user));
    }
}
