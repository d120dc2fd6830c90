/*
 * One completion callback that pairs an error with the session produced by the sign-in.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

/**
 * Result of a sign-in: the new current session, or null with the error that occurred.
 */
public interface IGGLoginListener {
    void onLoginFinished(IGGException exception, IGGSession session);
}
