package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;

/**
 * 实名认证面板回调事件
 */
public interface IGGVerificationPanelListener {

    /**
     * The panel could not be opened (no session or no web token).
     */
    void onError(IGGException exception);

    /**
     * The player closed the panel; request the state again to see what was submitted.
     */
    void onPanelClosed();
}
