/*
 * A lazy singleton. getUIID returns the stored install id, or makes and stores one so that it
 * stays the same; getADID asks Play services for the advertising id. Both take the application
 * from IGGSDKFundamental.
 */
package com.syvitia.sdk;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.UUID;

/**
 * The ids of this install: the UIID (made once and kept) and the advertising id.
 */
public class IGGIdsManager {

    private static final String TAG = "IGGIdsManager";
    private static final String STORAGE_NAME = "igg_ids";
    private static final String KEY_UIID = "uiid";

    private static IGGIdsManager instance;

    private String uiid;

    public static synchronized IGGIdsManager sharedInstance() {
        if (instance == null) {
            instance = new IGGIdsManager();
        }
        return instance;
    }

    /**
     * The install's id: made on first use and kept in the app's preferences.
     */
    public synchronized String getUIID() {
        // The store is read on every call, so the stored value wins over the cached field; if the
        // store is empty, a cached id is written back before any new UUID is made (stored empty
        // and field "abc" writes "abc").
        LocalStorage storage = new LocalStorage(IGGSDKFundamental.sharedInstance().getApplication(), STORAGE_NAME);
        String stored = storage.readString(KEY_UIID);
        if (stored == null || stored.isEmpty()) {
            stored = uiid != null ? uiid : UUID.randomUUID().toString();
            storage.writeString(KEY_UIID, stored);
        }
        uiid = stored;
        return uiid;
    }

    /**
     * The advertising id, or "" when it cannot be had. Blocks, so call it off the main thread.
     */
    public String getADID() {
        try {
            AdvertisingIdClient.Info info =
                    AdvertisingIdClient.getAdvertisingIdInfo(IGGSDKFundamental.sharedInstance().getApplication());
            // A null id from the service also becomes "".
            return info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            // Every exception from the lookup is logged and gives "".
            LogUtils.e(TAG, "getADID", e);
            return "";
        }
    }
}
