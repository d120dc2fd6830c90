/*
 * Posts each task to a main-Looper Handler, so it runs later on the main thread and never inline,
 * even when called there.
 */
package com.syvitia.android.core.control;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;

/**
 * Runs tasks on the main thread.
 */
public class MainTaskExecutor implements ThreadExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
