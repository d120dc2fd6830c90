/*
 * Opens a change-password web page inside an IGGWebViewer dialog. The access key, game id and
 * language come from the compat proxy and are appended as query parameters. The close-icon state
 * and resource id are stored here and copied onto each new viewer. Because every show builds a new
 * viewer, setters called between shows take effect on the next one. The viewer's close event is
 * forwarded to the listener when one is set.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

/**
 * 修改密码 Dialog
 *
 */
public class IGGEmailPasswordModificationDialog {
    private static final String TAG = "EmailPasswordModification";
    /**
     * The default proxy supplies the page parameters until setCompatProxy replaces it.
     */
    private IGGEmailPasswordDialogCompatProxy proxy = new IGGEmailPasswordModificationDefaultCompatProxy();
    private Context context;
    private IGGEmailPasswordDialogListener listener;
    private IGGWebViewer webViewer;
    /**
     * Holds 0 when never set, which equals View.VISIBLE.
     */
    private int closeIconVisibleState;
    /**
     * Holds 0 when never set; IGGWebViewer.setCloseIconResId keeps the viewer's own default icon
     * when an id does not resolve to a drawable.
     */
    private int closeIconResId;


    /**
     * 创建 IGGEmailPasswordModificationDialog
     *
     * @param context
     */
    public IGGEmailPasswordModificationDialog(Context context) {
        this.context = context;
    }


    /**
     * 给修改密码的 Dialog 设置兼容代理
     * <p/>
     * {@link IGGEmailPasswordDialogCompatProxy}
     *
     * @param proxy
     */
    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy proxy) {
        this.proxy = proxy;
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
     * 设置关闭按钮的可见状态
     *
     * @param closeIconVisibleState
     */
    public void setCloseIconVisible(int closeIconVisibleState) {
        this.closeIconVisibleState = closeIconVisibleState;
    }


    /**
     * 设置关闭按钮的资源
     *
     * @param closeIconResId
     */
    public void setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
    }


    /**
     * 显示修改密码的 Dialog
     */
    public void show() {
        // Replaces the reference that close uses, so close only reaches the viewer built by the
        // latest show.
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key can dismiss the viewer, which still ends in the onClose
        // forwarding below.
        webViewer.setCancelable(true);
        // The proxy is read on each show, so a proxy swapped in by setCompatProxy applies to the
        // next page load.
        String url = "https://passport.game-portal.example/game/change_password.php?signed_key=" + proxy.getAccessKey()
                + "&gameid=" + proxy.getGameId()
                + "&lang=" + proxy.getLang();
        webViewer.setUrl(url);
        webViewer.setCloseIconVisible(closeIconVisibleState);
        webViewer.setCloseIconResId(closeIconResId);
        // The viewer calls this from its dismiss listener, so it fires for the close button, a
        // back-key cancel or an in-page close link alike.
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
     * 关闭修改密码的 Dialog
     */
    public void close() {
        // The isShowing check makes close a no-op before the first show or after the viewer was
        // already dismissed.
        if (webViewer != null && webViewer.isShowing()) {
            webViewer.dismiss();
        }
    }
}
