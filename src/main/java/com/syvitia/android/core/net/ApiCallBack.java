/*
 * Keeps producing a result apart from consuming it: HttpCore calls deliver on its network thread,
 * and the executor decides which thread runs onResult.
 */
package com.syvitia.android.core.net;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;

/**
 * The result of a community request, delivered through the executor given at construction.
 */
public abstract class ApiCallBack<T> {
    private final ThreadExecutor executor;

    public ApiCallBack(ThreadExecutor executor) {
        this.executor = executor;
    }

    /** returnCode 1 means success. */
    public abstract void onResult(int returnCode, String message, T response);

    /**
     * With a posting executor, onResult runs after deliver returns; with an inline one, it runs
     * before.
     */
    public void deliver(final int returnCode, final String message, final T response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onResult(returnCode, message, response);
            }
        });
    }
}
