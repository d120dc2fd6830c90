/*
 * Shows a web-based passport page for either signing in or binding an account, then reports the
 * outcome to the calling activity through an activity result. A caller starts it with a serialized
 * parameter proxy, and onCreate uses that proxy to build the page URL, request headers, user agent
 * and header colour. The embedded page ends the flow in one of three ways: it navigates to the
 * result URL, which is parsed for code and token; it calls the JavaScript bridge to close; or a
 * load error hits the login page. The header buttons and the back key cancel the flow, and a
 * WebView back arrow is enabled only while the page history allows going back.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class IGGPassportWebViewActivity extends Activity implements View.OnClickListener {
    public static final String QUERY_MSG = "msg";
    public static final String QUERY_CODE = "code";
    public static final String QUERY_TOKEN = "token";

    /**
     * Written into the sign-in URL as the auditing flag, because the format string takes a number
     * and not a boolean.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final String SUCCESS_CODE = "0";

    /**
     * Intent extra key shared by startActivityForResult, which writes the proxy, and onCreate,
     * which reads it back.
     */
    private static final String PASSPORT_PARAMS_PROXY = "passportParamsProxy";
    private static final String TAG = "IGGPassportWebView";

    private ImageView backContent;
    private ImageView close;
    private TextView titleContent;
    private ProgressBar progressBar;
    private RelativeLayout rlBack;
    private RelativeLayout headerView;
    private WebView wvContent;
    /**
     * Read in onCreate and used there for the header colour, the user agent, the scenario, the
     * auditing flag and the headers, so it must be present in the launching intent.
     */
    private IIGGPassportParamsProxy passportParamsProxy;

    /**
     * 启动
     *
     * @param context          当前Activity
     * @param requestCode      请求码
     * @param passportParamsProxy 启动参数
     */
    public static void startActivityForResult(Activity context, int requestCode,
                                              IIGGPassportParamsProxy passportParamsProxy) {
        // The proxy travels as a Serializable extra, so everything it holds must be serializable.
        Intent intent = new Intent(context,
                IGGPassportWebViewActivity.class);
        intent.putExtra(PASSPORT_PARAMS_PROXY, passportParamsProxy);
        context.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_igg_passport_webview);

        rlBack = findViewById(R.id.rl_back);
        wvContent = findViewById(R.id.wv_auth_content);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        headerView = findViewById(R.id.rl_header);
        backContent = findViewById(R.id.iv_back_content);
        titleContent = findViewById(R.id.tv_title);
        close = findViewById(R.id.iv_close);

        // The back arrow starts disabled with no listener and is enabled later by onPageFinished
        // once the WebView has history.
        titleContent.setText("");
        backContent.setBackgroundResource(R.drawable.icon_back_disabled);

        rlBack.setOnClickListener(this);
        backContent.setOnClickListener(null);
        close.setOnClickListener(this);


        // The object passed in is serializable
        passportParamsProxy = (IIGGPassportParamsProxy) getIntent().getSerializableExtra(PASSPORT_PARAMS_PROXY);
        // Title Background
        headerView.setBackgroundColor(passportParamsProxy.getHeaderBackground());

        // JavaScript and DOM storage are needed by the page and by the IGGAccountBridge calls;
        // saved passwords and form data are turned off.
        WebSettings settings = wvContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setSavePassword(false);

        settings.setSaveFormData(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUserAgentString(passportParamsProxy.getUserAgent());

        // Exposes this activity to page scripts as IGGAccountBridge, so only the
        // @JavascriptInterface methods closePanel and setTitle can be called from the page.
        wvContent.addJavascriptInterface(IGGPassportWebViewActivity.this, "IGGAccountBridge");
        wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar once loading reaches 100; any lower value shows it again and
                // updates its progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        wvContent.setWebViewClient(new WebViewClientRecordException() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                onRequestError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                onRequestError(request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(TAG, "onPageFinished:" + withoutQuery(url));
                LogUtils.d(TAG, "onPageFinished Title:" + view.getTitle());
                // Runs after every page load, so the back arrow follows the history: with history,
                // a click reaches onClick and calls goBack; without it, the listener is removed
                // and taps do nothing.
                if (view.canGoBack()) {
                    LogUtils.d(TAG, "onPageFinished canGoBack");
                    backContent.setBackgroundResource(R.drawable.passport_back_bg);
                    backContent.setOnClickListener(IGGPassportWebViewActivity.this);
                } else {
                    LogUtils.d(TAG, "onPageFinished !canGoBack");
                    backContent.setBackgroundResource(R.drawable.icon_back_disabled);
                    backContent.setOnClickListener(null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, withoutQuery(url));
                // Intercept the result url, report its query parameters and close the current window
                if (url != null && url.startsWith(IGGURLHelper.getIGGPassportResultURL())) {

                    // Message
                    String iggMsg = "";
                    // Error code
                    String iggCode = "";
                    // User Login Credentials
                    String iggToken = "";
                    boolean success = false;

                    // Example: a result URL with query "code=0&token=abc&msg=ok" sets all three
                    // values and reports success, while "code=5" reports failure with code "5".
                    // With no query at all, no result is set here and the activity finishes with
                    // whatever result it already had.
                    URI uri = URI.create(url);
                    String queryString = uri.getQuery();

                    if (queryString != null) {
                        String[] params = queryString.split("&");
                        try {
                            for (String param : params) {
                                // A parameter without "=" gives keyIndex -1, so substring throws;
                                // the catch below then reports failure with code "114101". Values
                                // are taken as they appear in the raw query.
                                int keyIndex = param.indexOf("=");
                                String key = param.substring(0, keyIndex);
                                String value = param.substring(keyIndex + 1);
                                if (QUERY_MSG.equals(key)) {
                                    iggMsg = value;
                                } else if (QUERY_CODE.equals(key)) {
                                    iggCode = value;
                                } else if (QUERY_TOKEN.equals(key)) {
                                    iggToken = value;
                                }
                            }
                            // Only the exact code "0" counts as success; a missing code stays ""
                            // and is reported as a failure.
                            success = SUCCESS_CODE.equals(iggCode);
                            if (success) {
                                setResult(IGGPassportLoginManager.RESULT_CODE_SUCEESS, iggCode, iggMsg, iggToken);
                            } else {
                                setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, iggCode, iggMsg, iggToken);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, "114101", "", "");
                        }
                    }
                    // Runs for every result URL, whether or not it has a query, so reaching that
                    // URL always closes the window.
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Loading page
        String url = IGGURLHelper.getIGGPassportAuthURL();
        // The device's time zone ID, such as "Europe/Paris", is passed to the page in both
        // scenarios.
        String timeZone = TimeZone.getDefault().getID();
        // Login
        if (IGGPassportScenario.IGGPassportScenarioLogin.getScenario() == passportParamsProxy.getScenario()) {
            // Sign-in uses the auditing URL template, which takes the action, the time zone and
            // the 1/0 auditing flag.
            url = String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", timeZone, passportParamsProxy.getIsForAudting() ? TRUE : FALSE);
        }
        // Bind the account
        else if (IGGPassportScenario.IGGPassportScenarioBinding.getScenario() == passportParamsProxy.getScenario()) {
            // Binding fills the placeholders of the plain auth URL with the action "bind" and the
            // time zone.
            url = String.format(url,
                    "bind", timeZone);
        }
        // Unknown scenario
        else {
            // For an unknown scenario only the error is logged, and the unformatted auth URL is
            // loaded as it is.
            LogUtils.e(TAG, "unknown scenario:" + passportParamsProxy.getScenario());
        }
        Map<String, String> headerMap = passportParamsProxy.getHeaders(url);
        // Header names are sent in lower case
        Map<String, String> finalHeaderMap = new HashMap<>(headerMap.size());
        // Lower-casing uses Locale.US so the result does not depend on the device language; if two
        // names differ only in case, one value replaces the other.
        for (String key : headerMap.keySet()) {
            finalHeaderMap.put(key.toLowerCase(Locale.US), headerMap.get(key));
        }
        wvContent.loadUrl(url, finalHeaderMap);
    }

    /**
     * Url without its query, so that tokens are not written to the log
     */
    private static String withoutQuery(String url) {
        int queryIndex = url == null ? -1 : url.indexOf('?');
        return queryIndex < 0 ? url : url.substring(0, queryIndex);
    }

    @JavascriptInterface
    public void closePanel() {
        // Called from page script to end the flow as a cancel with empty code and token.
        setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
        finish();
    }

    @JavascriptInterface
    public void setTitle(String title) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:" + title);
        // JavaScript interface methods are not called on the UI thread, so the TextView update is
        // posted to it.
        IGGPassportWebViewActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleContent.setText(title);
            }
        });
    }

    private void onRequestError(WebResourceRequest request) {
        // Only failures of the embedded login page itself close the activity; errors from other
        // resources, such as images or scripts, are logged by the caller and ignored.
        if (isIgnoreReceivedErrorByRequest(request)) {
            return;
        }
        setResult(IGGPassportLoginManager.RESULT_CODE_FAILED,
                "114107", "", "");
        finish();
    }

    private boolean isIgnoreReceivedErrorByRequest(WebResourceRequest request) {
        // A URL that is empty, or that does not contain "embed/login/index", counts as ignorable.
        if (TextUtils.isEmpty(request.getUrl().toString())) {
            return true;
        }
        return !request.getUrl().toString().contains("embed/login/index");
    }

    /**
     * Set Results
     *
     * @param resultCode resultCode
     */
    private void setResult(int resultCode, String iggCode,
                           String iggMsg, String iggToken) {
        // Only the code and token are placed in the result intent for the caller to read under the
        // manager's keys.
        Intent intent = new Intent();
        intent.putExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE, iggCode);
        intent.putExtra(IGGPassportLoginManager.KEY_TOKEN, iggToken);
        setResult(resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The header back area and the close icon both cancel and close the activity, while the
        // arrow icon only moves back in the WebView history.
        if (id == R.id.rl_back || id == R.id.iv_close) {
            setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
            finish();
        }
        if (id == R.id.iv_back_content) {
            wvContent.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel result is recorded before the default key handling, so when the back key
        // closes the activity the caller receives a cancel and not an older result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
        }
        return super.onKeyDown(keyCode, event);
    }
}
