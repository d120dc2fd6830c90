/*
 * A callback for the end of a report, given the outcome as a single exception object.
 */
package com.syvitia.sdk.log.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * Told how a report to the statistics service ended.
 */
public interface LoggerListener {
    void onFinished(IGGException exception);
}
