package com.syvitia.sdk.apprating;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.syvitia.sdk.R;

/**
 * 标准评分: asks the player first (rate now or later) and then opens the store; a score and a
 * comment can be sent to the game instead with feedback.
 */
public class IGGStarndardAppRating {

    private final IGGDistributorAppStore appStore;
    private final IGGAppRatingCompatProxy proxy;

    public IGGStarndardAppRating(IGGDistributorAppStore appStore, IGGAppRatingCompatProxy proxy) {
        this.appStore = appStore;
        this.proxy = proxy;
    }

    public IGGDistributorAppStore getAppStore() {
        return appStore;
    }

    /**
     * Shows the confirmation view; "rate" opens the store, "later" closes it.
     *
     * @return the dialog shown
     */
    public Dialog show(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.NoTitleDialog);
        dialog.setContentView(R.layout.apprating_confirmation_view);
        dialog.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IGGMinimizedAppRating.goToMarket(activity, appStore);
            }
        });
        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Sends the player's score and comment for this game.
     *
     * @throws Throwable when the game id, the IGG ID, type or content is empty
     */
    public void feedback(int score, String type, String content, IGGFeedbackResultListener listener) throws Throwable {
        new IGGAppRatingService().feedback(proxy.getGameId(), proxy.getIGGID(), score, type, content, listener);
    }
}
