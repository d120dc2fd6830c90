/*
 * Pairs the store with a proxy. feedback reads the game id and IGG ID from the proxy when it is
 * called, not at construction, so a sign-in made in between is picked up.
 */
package com.syvitia.sdk.apprating;

/**
 * 标准评分: the store the game sends the player to, and the player's score and comment sent to
 * the game with feedback.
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
     * Sends the player's score and comment for this game.
     *
     * @throws Throwable when the game id, the IGG ID, type or content is empty
     */
    public void feedback(int score, String type, String content, IGGFeedbackResultListener listener) throws Throwable {
        // A new service object handles each call. With the default proxy and no session, the IGG
        // ID passed here is null.
        new IGGAppRatingService().feedback(proxy.getGameId(), proxy.getIGGID(), score, type, content, listener);
    }
}
