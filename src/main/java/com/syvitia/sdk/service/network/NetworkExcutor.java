/*
 * One shared pool with no core threads and at most 64, each idle thread ending after 30 seconds.
 * The SynchronousQueue hands every task straight to a thread, so a 65th concurrent task is
 * rejected with RejectedExecutionException by the default policy rather than queued. Threads are
 * daemons named IGGSDK-Network #1, #2 and so on.
 */
package com.syvitia.sdk.service.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pool that network requests run on.
 */
public class NetworkExcutor {

    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(0, 64, 30, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger number = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "IGGSDK-Network #" + number.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static ExecutorService instance() {
        return EXECUTOR;
    }
}
