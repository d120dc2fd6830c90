/*
 * One callback carrying the session that was current before it expired.
 */
package com.syvitia.sdk.account;

/**
 * Told by IGGLogin when the session of the game has expired.
 */
public interface IGGLoginDelegate {
    void onSessionExpired(IGGSession previousSession);
}
