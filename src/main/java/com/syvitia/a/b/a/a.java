package com.syvitia.a.b.a;

import com.syvitia.android.core.control.MainTaskExecutor;

/**
 * The main-thread executor that the web screen hands to its ApiCallBack, so results reach it on
 * the main thread.
 */
public class a extends MainTaskExecutor {
}
