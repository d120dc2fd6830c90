package com.syvitia.android.client.aidl;

// The service calls the SDK back with a MessageEvent as JSON, and when init is done.
interface IRemoteCallback {
    void onNoticeMessage(String msg);

    void onInitComplete();
}
