package com.syvitia.sdk.apprating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 简化评分: sends the player straight to the store page.
 */
public class IGGMinimizedAppRating {

    private final IGGDistributorAppStore appStore;

    public IGGMinimizedAppRating(IGGDistributorAppStore appStore) {
        this.appStore = appStore;
    }

    public IGGDistributorAppStore getAppStore() {
        return appStore;
    }

    /**
     * Opens the store app on the game's page, or the store's web page when there is no bundle id
     * or no store app.
     */
    public void goToMarket(Context context) {
        goToMarket(context, appStore);
    }

    static void goToMarket(Context context, IGGDistributorAppStore appStore) {
        if (!TextUtils.isEmpty(appStore.getBundleId())) {
            try {
                context.startActivity(marketIntent(Uri.parse("market://details?id=" + appStore.getBundleId())));
                return;
            } catch (ActivityNotFoundException e) {
                // no store app: the web page below
            }
        }
        context.startActivity(marketIntent(Uri.parse(appStore.getWebUrl())));
    }

    private static Intent marketIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
