/*
 * Hands out one shared ServiceFactory and one shared TimerFactory. Services are new objects on
 * each call. Every TimerModule schedules on one shared thread, so timer tasks from all modules run
 * one at a time and a long task delays the rest.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Makes the request services and the one-shot timers that the services use.
 */
public class Factory {

    private static final ServiceFactory SERVICE_FACTORY = new ServiceFactory();
    private static final TimerFactory TIMER_FACTORY = new TimerFactory();

    public static ServiceFactory serviceFactory() {
        return SERVICE_FACTORY;
    }

    public static TimerFactory timerFactory() {
        return TIMER_FACTORY;
    }

    public static class ServiceFactory {
        /**
         * A new service each time, with its own HTTP client and interceptors.
         */
        public IService createService() {
            return new IGGService();
        }
    }

    public static class TimerFactory {
        /**
         * The thread is a daemon, so it does not keep the JVM alive. With a single thread, tasks
         * never overlap.
         */
        private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "IGGSDK-Timer");
            thread.setDaemon(true);
            return thread;
        });

        public LoadAppConfigFormServerRunnable.TimerModule createTimerModule() {
            return new LoadAppConfigFormServerRunnable.TimerModule() {
                // The module's one pending task; null when nothing is scheduled or after
                // cancelTask.
                private ScheduledFuture<?> future;

                @Override
                public synchronized void schedule(Runnable task, int delay) {
                    // Rescheduling replaces the previous task, so a module has at most one
                    // pending. delay is in milliseconds, and zero or a negative value runs as soon
                    // as the thread is free.
                    cancelTask();
                    future = TIMER.schedule(task, delay, TimeUnit.MILLISECONDS);
                }

                @Override
                public synchronized void cancelTask() {
                    if (future != null) {
                        // false lets a task that has already started finish without interruption.
                        future.cancel(false);
                        future = null;
                    }
                }
            };
        }
    }
}
