package com.syvitia.android.client.aidl;

import com.syvitia.android.client.aidl.IRemoteCallback;

// The WeGamers service as its clients see it: it keeps one callback.
interface IRemoteService {
    void registerRemote(IRemoteCallback callback);

    void unregisterRemote();
}
