/*
 * Shows a web page in a dialog with JavaScript enabled, a close button and a load progress bar.
 * Callers set the URL, close-icon visibility and icon resource before the first show, because
 * onCreate, which runs when the dialog is first shown, reads them to set up the views and start
 * loading. Ordinary links load inside the same WebView. Links with the iggsdk scheme are
 * intercepted, and the close_actived_dialog path dismisses the dialog. Every dismissal reaches the
 * listener's onClose through the dismiss listener.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

/**
 * 网页浏览器对话框，用于加载指定的网页
 *
 */
public class IGGWebViewer extends Dialog implements View.OnClickListener {
    private final static String TAG = "IGGWebViewer";
    private RelativeLayout back;
    private ImageView backImage;
    private ProgressBar progressBar;
    private WebView panelContent;
    private IGGWebViewerListener listener;
    private String url;
    /**
     * Visible by default when setCloseIconVisible is never called.
     */
    private int closeIconVisibleState = View.VISIBLE;
    /**
     * Default icon, kept when setCloseIconResId is given an id that does not resolve.
     */
    private int closeIconResId = R.drawable.webviewer_close;

    public IGGWebViewer(Context context) {
        super(context);
    }

    public IGGWebViewer(Context context, int theme) {
        super(context, theme);
    }

    protected IGGWebViewer(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the four ids looked up next; the views below are dereferenced
        // without null checks.
        setContentView(R.layout.web_viewer);

        back = findViewById(R.id.rl_back);
        backImage = findViewById(R.id.iv_back);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        panelContent = findViewById(R.id.wv_auth_content);

        // Takes the stored values here, so setters called after onCreate has run do not change the
        // visible views.
        back.setVisibility(closeIconVisibleState);
        backImage.setBackgroundResource(closeIconResId);
        back.setOnClickListener(this);

        panelContent.getSettings().setJavaScriptEnabled(true);
        panelContent.setWebViewClient(new WebViewClientRecordException() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Intercepted links are matched on scheme, then authority, then path, and only the
                // full match closes the dialog.
                if (uri.getScheme().equals("iggsdk")) {
                    String uriAuthority = uri.getAuthority();
                    if (uriAuthority.equals("account.emailauthentication")) {
                        // Slashes are removed, so a path of "/close_actived_dialog" becomes
                        // "close_actived_dialog" and matches.
                        String path = uri.getPath().replace("/", "");
                        if (path.equals("close_actived_dialog")) {
                            dismiss();
                        }
                    }
                    // Returning true for every iggsdk link keeps the WebView from trying to load
                    // it, even when authority or path do not match.
                    return true;
                } else {
                    // Other links are loaded in place and reported as handled, so navigation stays
                    // inside this dialog.
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        panelContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Hides the bar at 100; any later lower value shows it again, so a new page load
                // after completion brings the bar back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });

        // Both the close button and the in-page close link call dismiss, so this listener is the
        // single place that reports closing.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != listener) {
                    listener.onClose();
                }
            }
        });

        panelContent.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        // Only the back container is registered with this listener, so this is the close-button
        // path.
        if (v.getId() == R.id.rl_back) {
            dismiss();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIGGWebViewerListener(IGGWebViewerListener listener) {
        this.listener = listener;
    }

    public void setCloseIconVisible(int closeIconVisibleState) {
        this.closeIconVisibleState = closeIconVisibleState;
    }

    public void setCloseIconResId(int closeIconResId) {
        try {
            // getDrawable throws when the id does not resolve, for example 0, so an unknown id is
            // logged and the previous icon is kept.
            getContext().getResources().getDrawable(closeIconResId);
            this.closeIconResId = closeIconResId;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Callback for the dialog being dismissed, whatever the cause.
     */
    public interface IGGWebViewerListener {
        void onClose();
    }
}
