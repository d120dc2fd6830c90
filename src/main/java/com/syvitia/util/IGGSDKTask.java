/*
 * Runs caller-supplied work on one of two shared static thread pools and reports the outcome to an
 * optional listener. Both public methods go through excute, which wraps the task so that a
 * returned value arrives with IGGException.noneException(), a thrown exception arrives with
 * ERROR_TASK, and a pool rejection arrives with ERROR_EXECUTOR. Success and task errors are
 * reported on a pool thread, while a rejection is reported on the calling thread.
 */
package com.syvitia.util;

import com.syvitia.sdk.error.IGGException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IGGSDKTask {
    private static final String TAG = "IGGSDKTask";

    public static final String ERROR_TASK = "10001";
    public static final String ERROR_EXECUTOR = "10002";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * A queue with capacity Integer.MAX_VALUE never fills, and ThreadPoolExecutor adds threads
     * beyond the core size only when its queue is full, so this pool runs at most CORE_POOL_SIZE
     * threads and queues everything else.
     */
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

    /**
     * With only 10 slots, this pool grows past its core size once they fill and rejects work when
     * MAXIMUM_POOL_SIZE threads are busy: on 4 CPUs that is 5 core threads, 10 queued tasks and 4
     * extra threads, so the 20th concurrent task is rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory sSinglePoolThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            LogUtils.d(TAG,"TimeConsumingTask newThread");
            return new Thread(r, "TimeConsumingTask #" + threadNumber.getAndIncrement());
        }
    };

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            LogUtils.d(TAG,"FrequentlyTask newThread");
            return new Thread(r, "FrequentlyTask #" + threadNumber.getAndIncrement());
        }
    };

    private static final Executor SINGLE_INSTANCE_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sSinglePoolWorkQueue, sSinglePoolThreadFactory);

    /**
     * Static, so all instances share this pool too.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public <R> void excuteForFrequently(final IGGSDKTaskRunnable<R> task, final IGGSDKTaskResultListener<R> listener) {
        excute(THREAD_POOL_EXECUTOR, task, listener);
    }

    public <R> void excuteForTimeConsuming(final IGGSDKTaskRunnable<R> task, final IGGSDKTaskResultListener<R> listener) {
        excute(SINGLE_INSTANCE_EXECUTOR, task, listener);
    }

    private <R> void excute(Executor executor, final IGGSDKTaskRunnable<R> task, final IGGSDKTaskResultListener<R> listener) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // onResult is called inside this try, so an exception the listener throws on
                    // success is also caught here and reported again as ERROR_TASK.
                    try {
                        R result = task.run();
                        if (listener != null) {
                            listener.onResult(IGGException.noneException(), result);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        if (listener != null) {
                            listener.onResult(IGGException.exception(ERROR_TASK), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            if (listener != null) {
                listener.onResult(IGGException.exception(ERROR_EXECUTOR), null);
            }
        }
    }

    public interface IGGSDKTaskResultListener<R> {
        void onResult(IGGException exception, R result);
    }

    public interface IGGSDKTaskRunnable<R> {
        R run() throws Exception;
    }
}
