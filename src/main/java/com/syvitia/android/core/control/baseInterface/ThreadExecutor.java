/*
 * Lets ApiCallBack choose the delivery thread: posted to the main thread or run inline.
 */
package com.syvitia.android.core.control.baseInterface;

/**
 * Runs a task on the thread the executor stands for.
 */
public interface ThreadExecutor {
    void execute(Runnable task);
}
