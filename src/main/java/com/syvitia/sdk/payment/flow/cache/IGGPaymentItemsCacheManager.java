/*
 * Persists the store item lists under two keys in one local profile and reads them back as one
 * list. Saving replaces a key's whole list, and loading logs bad data while keeping whatever
 * parsed before it.
 */
package com.syvitia.sdk.payment.flow.cache;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the last loaded store items on disk, to be shown when the server cannot be reached.
 */
public class IGGPaymentItemsCacheManager {
    private static final String TAG = "PaymentItemsCache";
    private static final String ITEMS = "items";
    private static final String SUBS_ITEMS = "subs_items";
    private static IGGPaymentItemsCacheManager instance;

    public static synchronized IGGPaymentItemsCacheManager sharedInstance() {
        if (instance == null) {
            instance = new IGGPaymentItemsCacheManager();
        }
        return instance;
    }

    /**
     * Creates a new LocalStorage on every call, built from the SDK's application as it is at call
     * time.
     */
    private LocalStorage storage() {
        return new LocalStorage(IGGSDKFundamental.sharedInstance().getApplication(), "igg_payment_items");
    }

    public void saveGameItems(List<IGGGameItem> items) {
        save(ITEMS, items);
    }

    public void saveGameSubsItems(List<IGGGameItem> items) {
        save(SUBS_ITEMS, items);
    }

    private void save(String key, List<IGGGameItem> items) {
        try {
            JSONArray array = new JSONArray();
            // A null list stores an empty array, which clears the key's earlier items.
            if (items != null) {
                for (IGGGameItem item : items) {
                    array.put(item.toJSON());
                }
            }
            // Writing comes last, so if any item fails to convert, the old value stays as it was.
            storage().writeString(key, array.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "save " + key, e);
        }
    }

    /**
     * Subscriptions first, then in-app items; empty when nothing was saved.
     */
    public List<IGGGameItem> loadAllGameItems() {
        List<IGGGameItem> items = new ArrayList<>();
        load(SUBS_ITEMS, items);
        load(ITEMS, items);
        return items;
    }

    private void load(String key, List<IGGGameItem> items) {
        try {
            String saved = storage().readString(key);
            JSONArray array = new JSONArray(saved.isEmpty() ? "[]" : saved);
            for (int i = 0; i < array.length(); i++) {
                items.add(IGGGameItem.createFromJSON(array.getJSONObject(i)));
            }
        } catch (JSONException | RuntimeException e) {
            LogUtils.e(TAG, "load " + key, e);
        }
    }
}
