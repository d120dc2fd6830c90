/*
 * Supplies the game id and the player's IGG ID that rating feedback is sent with.
 */
package com.syvitia.sdk.apprating;

/**
 * Supplies the game and the player that app rating works for.
 */
public interface IGGAppRatingCompatProxy {

    String getGameId();

    String getIGGID();
}
