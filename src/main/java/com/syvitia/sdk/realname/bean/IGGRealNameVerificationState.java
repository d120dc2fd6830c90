/*
 * The first four constants match the server states listed above, and the last covers every other
 * value. Renaming any of them changes the public API.
 */
package com.syvitia.sdk.realname.bean;

/**
 * 实名认证状态 (server state -1, 0, 1, 2; anything else is unknown)
 */
public enum IGGRealNameVerificationState {
    IGGRealNameVerificationUnauthorized,
    IGGRealNameVerificationSumbitted,
    IGGRealNameVerificationAuthorized,
    IGGRealNameVerificationDenied,
    IGGRealNameVerificationUnknow
}
