/*
 * The codes are strings, so compare them with equals. For example,
 * FEEDBACK_ERROR_FOR_SYSTEM_NETWORK is "320202", read as module 32, operation 02, cause 02.
 */
package com.syvitia.sdk.apprating.error;

/**
 * App rating error codes: module 32, operation 01 (distributor store) or 02 (feedback), then
 * 1 unknown, 2 network, 3 remote data.
 */
public class IGGAppRatingErrorCode {

    public static final String APPRATING_ERROR_FOR_UNKNOW = "320101";
    public static final String APPRATING_ERROR_FOR_SYSTEM_NETWORK = "320102";
    public static final String APPRATING_ERROR_FOR_REMOTE_DATA = "320103";

    public static final String FEEDBACK_ERROR_FOR_UNKNOW = "320201";
    public static final String FEEDBACK_ERROR_FOR_SYSTEM_NETWORK = "320202";
    public static final String FEEDBACK_ERROR_FOR_REMOTE_DATA = "320203";
}
