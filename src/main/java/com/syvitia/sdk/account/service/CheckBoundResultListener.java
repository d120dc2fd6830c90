/*
 * Receives an account's bindings as JSON strings, one per binding, which the listener parses
 * itself.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

/**
 * bindingJsonItems holds one JSON object (type, key, label) per binding of the account.
 */
public interface CheckBoundResultListener {
    void onComplete(IGGException exception, List<String> bindingJsonItems);
}
