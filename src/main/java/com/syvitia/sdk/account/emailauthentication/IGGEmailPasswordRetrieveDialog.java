/*
 * Opens a password-retrieve web page inside an IGGWebViewer dialog. The page address takes only
 * the language and game id from the compat proxy, with no access key. The close-icon settings are
 * stored here and copied onto a new viewer on each show. Dismissal of that viewer is forwarded to
 * the listener if one is set.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

/**
 * 找回密码 Dialog
 *
 */
public class IGGEmailPasswordRetrieveDialog {
    private static final String TAG = "EmailPasswordRetrieve";
    /**
     * The default proxy is used until setCompatProxy replaces it.
     */
    private IGGEmailPasswordDialogCompatProxy proxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();
    private Context context;
    private IGGEmailPasswordDialogListener listener;
    private IGGWebViewer webViewer;
    /**
     * 0 when never set, which equals View.VISIBLE.
     */
    private int closeIconVisibleState;
    /**
     * 0 when never set; the viewer keeps its default icon if the id does not resolve.
     */
    private int closeIconResId;


    /**
     * 创建 IGGEmailPasswordRetrieveDialog
     *
     * @param context
     */
    public IGGEmailPasswordRetrieveDialog(Context context) {
        this.context = context;
    }


    /**
     * 给找回密码 Dialog 设置兼容代理
     * <p/>
     * {@link IGGEmailPasswordDialogCompatProxy}
     *
     * @param proxy
     */
    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setCloseIconVisible(int closeIconVisibleState) {
        this.closeIconVisibleState = closeIconVisibleState;
    }

    public void setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
    }


    /**
     * 设置 {@link IGGEmailPasswordDialogListener}
     *
     * @param listener
     */
    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }


    /**
     * 显示找回密码的 Dialog
     */
    public void show() {
        // Each show creates a new viewer and overwrites the reference, so close only acts on the
        // latest one.
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        // Language and game id are read from the proxy at each show.
        String url = "https://passport.game-portal.example/game/reset_password.php?lang=" + proxy.getLang() + "&gameid=" + proxy.getGameId();
        webViewer.setUrl(url);
        webViewer.setCloseIconVisible(closeIconVisibleState);
        webViewer.setCloseIconResId(closeIconResId);
        // Reached from the viewer's dismiss listener, whatever caused the dismissal.
        webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
            @Override
            public void onClose() {
                if (null != listener) {
                    listener.onClose();
                }
            }
        });
        webViewer.show();
    }


    /**
     * 关闭找回密码的 Dialog
     */
    public void close() {
        // Safe to call before show or twice: both checks skip the dismiss.
        if (webViewer != null && webViewer.isShowing()) {
            webViewer.dismiss();
        }
    }

}
