/*
 * Wraps one HTTPTask so it can run synchronously on the calling thread through execute, or
 * asynchronously through enqueue. enqueue runs the task on the shared network executor and posts
 * the outcome to a Handler. The handler is fixed at construction, so callbacks land on the
 * constructing thread if it has a Looper and on the main thread otherwise. TaskEndRunnable turns
 * the task's RequestResult into one callback invocation.
 */
package com.syvitia.sdk.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

import java.util.concurrent.FutureTask;

public class HTTPCallImpl implements HTTPCall{

	public static final String TAG = "HTTPCallImpl";

    private HTTPTask task;
    private Handler handler;
    /**
     * Set only by enqueue. It stays null for calls made through execute.
     */
    private FutureTask futureTask ;

	HTTPCallImpl(HTTPTask task) {
		this.task = task;
        if (Looper.myLooper() != null) {
            handler = new Handler(Looper.myLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// With no future, whether before enqueue or for a synchronous call, there is nothing to
		// cancel and true is reported.
		if (futureTask == null) {
			return true;
		} else {
			LogUtils.d(TAG, "task cancel,mayInterruptIfRunning:" + mayInterruptIfRunning);
			return futureTask.cancel(mayInterruptIfRunning);
		}
	}

	@Override
	public void enqueue( final HTTPCallback callback) {
		LogUtils.d(TAG,"task enqueue");
		// The task runs on the network executor, and the result is posted back through handler. If
		// the call is cancelled before it starts, FutureTask skips run and no callback is ever
		// delivered; if it is cancelled while it runs, the posted result is dropped.
		futureTask = new FutureTask<>(new Runnable() {

			@Override
			public void run() {
				task.run();
				HTTPClientImpl.RequestResult requestResult = task.getResult();
				final TaskEndRunnable taskEndRunnable = new TaskEndRunnable(requestResult, callback);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!futureTask.isCancelled()) {
							taskEndRunnable.run();
						}
					}
				});
			}
		} , null);
		NetworkExcutor.instance().execute(futureTask);
	}

	@Override
	public HTTPResponse execute() throws HTTPException {
		LogUtils.d(TAG,"task execute");
		// Runs on the caller's thread with no handler or future involved. A runtime failure also
		// carries an exception, so it is thrown here like any other error.
		task.run();
		HTTPClientImpl.RequestResult requestResult = task.getResult();
		if (requestResult.exception != null) {
			throw requestResult.exception;
		} else {
			return requestResult.response;
		}
	}

	public static class TaskEndRunnable implements Runnable {

		HTTPClientImpl.RequestResult result;
		HTTPCallback callback;

		TaskEndRunnable(HTTPClientImpl.RequestResult result, HTTPCallback callback) {
			this.result = result;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Differs from an ordinary failure only by the extra log line; both reach
			// onConnectionError. A null callback gets nothing in any branch.
			if (result.hasRuntimeError) {
				LogUtils.e(TAG, "Runtime exception in network thread!!!");
				if (callback != null) {
					callback.onConnectionError(result.request, result.exception);
				}
			} else {
				if (result.exception == null) {
					if (callback != null) {
						callback.onResponse(result.request, result.response);
					}
				} else {
					if (callback != null) {
						callback.onConnectionError(result.request, result.exception);
					}
				}
			}
		}

	}

}
