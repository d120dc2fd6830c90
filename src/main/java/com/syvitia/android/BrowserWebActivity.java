/*
 * Shows the community web pages inside WebViews, framed by a skinned navigation bar, an avatar
 * button and an error layout. onCreate reads the launch extras, picks the portrait or landscape
 * layout, builds the views and the main WebView, and then checkLogin asks HttpCore to check the
 * stored token; on success, dealUrl adds account query parameters to the home and detail URLs and
 * the page loads. Pages that open new windows get extra WebViews stacked in mSubWebViews;
 * getCurrentWebView prefers the newest one (mNewWebView) for every navigation action. Each
 * WebView's load state lives in its view tag (WEB_GOOD, WEB_ERROR, WEB_NO_NETWORK), and that tag
 * drives the error layout, the back key and the reload button. A JavaScript bridge named "android"
 * lets pages close the screen, read device and account data, update the avatar and launch other
 * apps.
 */
package com.syvitia.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvitia.android.agent.TagPushDiscussionClickMsg;
import com.syvitia.android.agent.TagUsedTimeForDiscussionEvent;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.TimeUtil;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.android.view.CircleImageView;
import com.syvitia.android.view.PressedImageButton;
import com.syvitia.android.view.PressedRelativeLayout;
import com.syvitia.android.web.AndroidBug5497Workaround;
import com.syvitia.android.web.share.ShareToApps;
import com.syvitia.libstatistics.StatisticsReporter;
import com.syvitia.wegamers.sns.sdk.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Every clickable control found in initView uses this activity as its listener, so all button
 * handling runs through onClick. When the activity handles a rotation itself,
 * onConfigurationChanged inflates a new layout but keeps the same WebView objects, so page history
 * survives the rotation.
 */
public class BrowserWebActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "BrowserWebActivity";
    /**
     * Turns on the Log.i traces in onCreateWindow, onCloseWindow and shouldOverrideUrlLoading, and
     * the marker log in updateUserInfo.
     */
    private static final boolean DEBUG = true;

    /**
     * Background colour given to the fullscreen custom view in onShowCustomView before it is added
     * over the browser layout.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0x50000000;

    /**
     * Request code for both the legacy image chooser and the onShowFileChooser intent;
     * onActivityResult uses it to send the picked Uri(s) to whichever upload callback is waiting.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * The three load states are stored as Integer tags on each WebView. A WebView with no tag
     * counts as WEB_GOOD (see getWebViewState).
     */
    private static final int WEB_GOOD = 0;
    /**
     * Set by onReceivedError for errors other than host lookup or connect failures; onPageFinished
     * then only hides the progress bar, without showing the error layout.
     */
    private static final int WEB_ERROR = 100;
    /**
     * Set when the device is offline or on host lookup and connect errors. With this state the
     * back key finishes the activity, and a non-forced reloadWeb will actually reload.
     */
    private static final int WEB_NO_NETWORK = 200;

    /**
     * Extra keys read back in initBundle. Only EXTRA_SNS_DETAILS_URL is also written by
     * onSaveInstanceState.
     */
    public static final String EXTRA_SNS_DETAILS_URL = "extras_sns_url";//帖子详情url
    public static final String EXTRA_SNS_NOTICE_JSON = "extras_notice_json";//sns推送消息
    /**
     * Holds the caller's requested orientation. A restored bundle never contains it, so getInt
     * then yields 0 for mOrientation.
     */
    public static final String EXTRA_ACTIVITY_ORIENTATION = "extras_activity";//启动activity的方向

    public static final String WEGAMERS_PKG_ID = "com.syvitia.android.wegamers";
    /**
     * True between onPause and onResume; onConfigurationChanged skips the rebuild while it is set.
     */
    private boolean isPause;

    /**
     * Launches the activity on a detail page and/or with a push notice JSON. A non-Activity
     * context has no task to start into, so it gets FLAG_ACTIVITY_NEW_TASK. Only an Activity
     * caller passes its orientation and gets the slide-in transition. A null context does nothing.
     */
    static void startBrowserWebActivity(Context context, String url, String notice) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRA_SNS_DETAILS_URL, url);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON, notice);

        boolean isActivity = context instanceof  Activity;

        if (!isActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity)context));
        }
        context.startActivity(intent);
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Same launch as above without URL or notice, so once login succeeds, checkLogin loads
     * mHomeUrl.
     */
    static void startBrowserWebActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivity.class);

        boolean isActivity = context instanceof  Activity;

        if (!isActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity)context));
        }
        context.startActivity(intent);
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Parsed from the push JSON in initBundle. checkLogin reports it once on the first successful
     * login and then nulls it, so a later login does not report it again.
     */
    private NoticeModel mNoticeModel;

    /**
     * mBrowserLayout is the parent that receives the fullscreen video view. mSubWebViews holds
     * mWebView at index 0, with any popup WebViews stacked after it.
     */
    private RelativeLayout mBrowserLayout;
    private FrameLayout mSubWebViews;

    /**
     * The main WebView. It is created once and moved into the new layout on each rotation; closing
     * it through onCloseWindow finishes the activity.
     */
    private WebView mWebView;
    /**
     * The most recently opened popup WebView, or null. While it is set, navigation, refresh and
     * back act on it instead of mWebView.
     */
    private WebView mNewWebView;
    /**
     * Non-null only while a page shows fullscreen content; a second onShowCustomView is refused
     * while this is set.
     */
    private View mFullView;
    private ProgressBar mLoadProgress;
    /**
     * After dealUrl this holds the community home URL with the account and device query
     * parameters; mHomeUrlNoParams keeps the bare config value that isAtHome matches against.
     */
    private String mHomeUrl;
    private String snsDetailUrl;
    private String mHomeUrlNoParams;
    /**
     * Personal page URL from config. dealUrl only passes it through Uri and adds no parameters.
     */
    private String mPersonUrl;
    private String mHeadUrl;
    private View mIvLoading;
    /**
     * URL captured by changeOrientation so that onConfigurationChanged can reload it in the new
     * layout; it is cleared afterwards.
     */
    public String currUrl;

    private RelativeLayout mEmptyLayout;
    private ImageView mEmptyImg;
    private TextView mEmptyTitleTxt;
    private TextView mEmptyBtnTxt;
    private CircleImageView mHeadView;
    private PressedRelativeLayout mRlAvatar;

    private PressedImageButton mIvCloseBtn;

    private PressedImageButton mNavBackBtn;
    private PressedImageButton mNavForwardBtn;
    private PressedImageButton mNavRefreshBtn;
    private View mNavBar;
    private View mNavBarTop;
    private PressedImageButton mHomeBtn;
    private PressedImageButton mNavOrientation;
    /**
     * Dot for new community messages. initView sets it from HttpCore, and onMessageEvent updates
     * it from EventBus.
     */
    private ImageView mRedCircleImg;

    /**
     * Language code added to URLs and used to look up UI strings; onCreate and checkLogin replace
     * it with LanguageUtil.getShowLanguage().
     */
    private String mLang = "en";
    /**
     * Skin index read in initSkinView. It selects every icon and colour and is sent to pages as
     * the "theme" parameter.
     */
    private int mSkinType = 0;

    private UriWebViewClient mWebViewClient;
    private UriWebChromeClient mWebChromeClient;
    private ValueCallback<Uri> mUploadCallback;
    private ValueCallback<Uri[]> mUploadCallbackAbove;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private ThreadExecutor threadExecutor = new MainTaskExecutor();

    /**
     * Created on the first onResume. Its keyboard listener is removed in onPause and during
     * changeOrientation, then set again later.
     */
    private AndroidBug5497Workaround workaround;
    LoginModel mModel;
    private HttpCore mHttpCore;
    private WeGamersSDKParams params;
    /**
     * Time taken in onResume; onStop reports the difference as time spent on the page.
     */
    private long startUseTime;
    /**
     * Registered on the content root so that every layout pass hides the system navigation again.
     * removeGlobalListener drops it while choosers or dialogs are open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;//全局布局监听，用于触屏时控制底部导航栏的显示和隐藏

    /**
     * Passed to WebView.clearCache in closeWebView; true also clears the disk cache files.
     */
    public static boolean CLEAR_CACHE = true;//清除WebView缓存

    public static final String Vertical = "Vertical";// 竖屏

    /**
     * 从本地缓存取SDK参数
     * @return
     */
    public WeGamersSDKParams getSdkParams() {
        // Parses the cached params JSON once and keeps the result in params. If nothing is stored,
        // it logs and keeps an empty WeGamersSDKParams, so later calls also skip the preference
        // read.
        if (params != null) {
            return params;
        }
        String paramsJson = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");
        if (!TextUtils.isEmpty(paramsJson)) {
            Gson gson = new Gson();
            params = gson.fromJson(paramsJson, WeGamersSDKParams.class);
        } else {
            MLog.e("WeGamersSDKParams json is null");
            params = new WeGamersSDKParams();
        }

        return params;
    }

    /**
     * Only the landscape and reverse-landscape values are applied as given; any other value,
     * including 0 from a restored bundle, ends up as plain landscape.
     */
    private int mOrientation;//默认为横屏，0表示左横屏，8表示右横屏

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before the first setContentView below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The bundle is read first, because the landscape branch below needs mOrientation.
        initBundle(savedInstanceState);

        // The stored or SDK orientation picks both the layout file and the requested orientation.
        // Landscape also goes fullscreen with hardware acceleration.
        if (isLandscape()) { // 横屏状态
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            // Example: a caller in reverse landscape (8) keeps that side; a caller in portrait
            // passes 1, which is neither value, so plain landscape is requested.
            if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {//屏幕方向为0或8的是正常的方向可以不处理
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(mOrientation);
            }
            setContentView(R.layout.activity_igg_game_sdk_web_browser);
        } else { // 竖屏状态
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
        }

        mLang = LanguageUtil.getShowLanguage();

        // Creates HttpCore from the SDK params before any view code asks it for login data or the
        // red dot state.
        getHttpCore();
        // initView must run before initSkinView, because skinning sets images on the views it
        // finds. initData then shows either the loading spinner or the offline layout.
        initView();
        initSkinView();

        initData();

        // If the SDK version check fails, the activity stops here: no login, no EventBus
        // registration. onDestroy therefore checks isRegistered before it unregisters.
        if (!checkSysVer()) {
            return;
        }
        checkLogin();

        // Subscribes onMessageEvent so the red dot follows new-message results.
        EventBus.getDefault().register(this);//用于接收查询社区消息是否新消息的回调

        //设置游戏红点为0
        getHttpCore().saveGameNewStatus(0, getSdkParams().getGameAccountId());
    }

    /**
     * 检测Android是否在不能使用的范围内
     * @return true可以使用
     */
    private boolean checkSysVer() {
        // When WegamersSDK.isNotCanUse is set, the error layout becomes a permanent notice:
        // version text, no reload button, home and refresh disabled, avatar hidden. Callers stop
        // loading when this returns false.
        if (WegamersSDK.isNotCanUse) {
            mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, SkinManageUtil.STRING_VER, mLang));
            mEmptyBtnTxt.setVisibility(View.GONE);
            mHomeBtn.setEnabled(false);
            mNavRefreshBtn.setEnabled(false);
            mRlAvatar.setVisibility(View.GONE);
            showErrView(true);
            return false;
        }
        return true;
    }

    /**
     * 优先读取记录的屏幕方向，没有记录时使用SDK参数
     * @return true横屏
     */
    private boolean isLandscape() {
        // onConfigurationChanged saves "1" for landscape and "0" for portrait. Until the first
        // rotation the key is missing and the SDK params decide. Any value other than 1 counts as
        // portrait.
        String screenValue = SharedPreferencesUtils.getStringPreference(this, "key_isLandscape", null);
        if (TextUtils.isEmpty(screenValue)) {
            return getSdkParams().isLandscape();
        } else {
            return TypeUtil.parseInt(screenValue) == 1;
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The stored orientation is compared with the incoming one before the key is rewritten
        // below. Example: stored "1", new config portrait, so they differ and the layout is
        // rebuilt. A change that matches the stored side, or any change while paused, only goes to
        // super.
        if(isPause || isSameOrientation(newConfig)) {//暂停的时候不处理旋转方向；设置和旋转方向一样不处理。
            super.onConfigurationChanged(newConfig);
            return;
        }
        MLog.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // setContentView throws away the old view tree, but the WebView fields still point at the
        // live WebViews; initView below moves them into the new container.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);//刷新布局

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            setContentView(R.layout.activity_igg_game_sdk_web_browser);//刷新布局
        }
        //记录当前屏幕方向，"1"表示横屏
        SharedPreferencesUtils.setEntryPreference(this, "key_isLandscape", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "0" : "1");

        // View fields now point into the new layout, so skin, data state and avatar have to be
        // applied again. Because mWebView exists, initView moves it and its popups instead of
        // creating a new one.
        initView();//重新初始view
        initSkinView();//重新设置皮肤
        initData();
        initHeadView();
        if (!checkSysVer()) {
            return;
        }
        // Reload priority is detail URL, then the URL captured by changeOrientation, then home.
        // Nothing loads while offline.
        if (getCurrentWebView() != null && WeGamersUtil.isNetworkOnline(this)) {
            if (!TextUtils.isEmpty(snsDetailUrl)) {
                getCurrentWebView().loadUrl(snsDetailUrl);
            } else if (!TextUtils.isEmpty(currUrl)){
                getCurrentWebView().loadUrl(currUrl);
            } else if (!TextUtils.isEmpty(mHomeUrl)){
                getCurrentWebView().loadUrl(mHomeUrl);
            }
        }
        // After one second the keyboard listener that changeOrientation removed is attached again,
        // unless the activity is finishing.
        getCurrentWebView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (workaround != null && !isFinishing()) {
                    workaround.setListener(getWorkAroundListener());
                }
            }
        }, 1000);
        // Cleared so that a later rotation not started by the orientation button does not reload
        // an old page.
        currUrl = null;
    }

    private boolean isSameOrientation(Configuration configuration) {
        // Every non-portrait value counts as landscape. Example: config landscape with stored "1"
        // is the same; config portrait with stored "1" is not.
        return (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape())
                || (configuration.orientation != Configuration.ORIENTATION_PORTRAIT && isLandscape());
    }

    private HttpCore getHttpCore() {
        // Lazy singleton for this activity, built from the SDK server type and HTTP URL; every
        // HttpCore use goes through this getter.
        if (mHttpCore != null) {
            return mHttpCore;
        }
        mHttpCore = new HttpCore();
        mHttpCore.init(this, getSdkParams().getServerType(), getSdkParams().getHttpUrl());
        return mHttpCore;
    }

    private void initBundle(Bundle savedInstanceState) {

        // On a fresh start the intent extras stand in for the state bundle, and only here is the
        // notice JSON parsed. A restored bundle never has a notice, so a push click is not
        // reported twice.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
            if (savedInstanceState != null) {
                String notice = savedInstanceState.getString(EXTRA_SNS_NOTICE_JSON);
                if (!TextUtils.isEmpty(notice)) {
                    Gson gson = new Gson();
                    mNoticeModel = gson.fromJson(notice, NoticeModel.class);
                }
            }
        }
        // No saved state and no extras: snsDetailUrl stays null and mOrientation stays 0.
        if (savedInstanceState == null) {
            return;
        }
        snsDetailUrl = savedInstanceState.getString(EXTRA_SNS_DETAILS_URL);//从通知栏打开sns社区传过来。
        mOrientation = savedInstanceState.getInt(EXTRA_ACTIVITY_ORIENTATION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the detail URL is kept; after a restore, dealUrl sees it already has accessToken
        // and does not add parameters again.
        outState.putString(EXTRA_SNS_DETAILS_URL, snsDetailUrl);
    }

    @Override
    protected void onResume() {
        // Runs before super so that pages get the AppSocketStatus call as soon as the activity
        // comes back; it does nothing while offline.
        resetWebStatus();
        super.onResume();
        MLog.e(TAG, "onResume");
        // The workaround is attached once per activity; later resumes only set the nav bar
        // listener again, which onPause had cleared.
        if (workaround == null) {
            workaround = AndroidBug5497Workaround.assistActivity(this, getWorkAroundListener());
            workaround.setScreenListener(new AndroidBug5497Workaround.OnScreenListener() {
                @Override
                public boolean isLandscape() {
                    return BrowserWebActivity.this.isLandscape();
                }
            });
        } else {
            workaround.setListener(getWorkAroundListener());
        }
        isPause = false;
        startUseTime = TimeUtil.getCurrUnixTime();
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mNewWebView != null) {
            mNewWebView.onResume();
        }
        // Resumes the popup WebViews other than mNewWebView, which was resumed just above.
        resumeSubWebViews(true);
        WeGamersUtil.hideBottomUIMenu(this);//隐藏底部虚拟按键
        // Adds the layout listener again, because the file chooser removes it and nothing else
        // restores it after the result comes back.
        addOnGlobalListener();//触屏时控制底部导航栏的显示和隐藏
    }

    private AndroidBug5497Workaround.Listener getWorkAroundListener() {
        // Hides the bottom nav bar while the soft keyboard is up and shows it again when the
        // keyboard closes. It does nothing before the nav bar exists.
        return new AndroidBug5497Workaround.Listener() {
            @Override
            public void onkeyboardState(boolean keyboardIsShow) {
                if (mNavBar == null) {
                    return;
                }
                mNavBar.setVisibility(keyboardIsShow ? View.GONE : View.VISIBLE);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // Removing the listener stops keyboard callbacks from toggling the nav bar while the
        // screen is in the background.
        if (workaround != null) {
            workaround.setListener(null);
        }
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mNewWebView != null) {
            mNewWebView.onPause();
        }
        resumeSubWebViews(false);
    }

    /**
     * Pauses or resumes every WebView child except mNewWebView, which onPause and onResume handle
     * directly.
     */
    private void resumeSubWebViews(boolean resume) {
        if (mSubWebViews != null) {
            View v;
            int count = mSubWebViews.getChildCount();
            for (int i = 0; i < count; i++) {
                v = mSubWebViews.getChildAt(i);
                if (v instanceof WebView && v != mNewWebView) {
                    if (resume) {
                        ((WebView)v).onResume();
                    } else {
                        ((WebView)v).onPause();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration is skipped when checkSysVer fails, so unregister only if it happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        
        
        // The newest popup is closed first. The loop then runs backwards because closeWebView
        // removes each child from mSubWebViews; counting down from, say, 3 children (2, 1, 0)
        // keeps every index valid as the list shrinks.
        closeWebView(mNewWebView);
        mNewWebView = null;
        if (mSubWebViews != null) {
            int count = mSubWebViews.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View child = mSubWebViews.getChildAt(i);
                if (child instanceof WebView) {
                    closeWebView((WebView)child);
                }
            }
        }
        closeWebView(mWebView);
        mWebView = null;

        // Releases the layout hook that AndroidBug5497Workaround placed on this activity.
        if (workaround != null) {
            workaround.unregister(this);
        }
        if (threadExecutor != null) {
            threadExecutor = null;
        }
    }

    private void initData() {
        // Online: show the spinner and wait for checkLogin. Offline: show the no-internet layout
        // and disable all four nav buttons; checkLogin enables them again once login succeeds.
        if (WeGamersUtil.isNetworkOnline(this)) {
            showLoadingIcon(true);
        } else {
            mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_NO_INTERNET_IMG, mSkinType));
            mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, SkinManageUtil.STRING_NO_INTERNET, mLang));
            mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, SkinManageUtil.STRING_RELOAD, mLang));

            mEmptyLayout.setVisibility(View.VISIBLE);

            mNavBackBtn.setEnabled(false);
            mNavForwardBtn.setEnabled(false);
            mNavRefreshBtn.setEnabled(false);
            mHomeBtn.setEnabled(false);
        }
    }

    private void checkLogin() {
        WeGamersSDKParams params = getSdkParams();
        // The callback runs through a MainTaskExecutor so that it can change views. Any return
        // code other than 1, or a null model, shows the error layout. Code -454 also shows a toast
        // first.
        getHttpCore().checkToken(params, new ApiCallBack<LoginModel>(new MainTaskExecutor()) {

            @Override
            public void onResult(int returnCode, String message, LoginModel response) {

                if (returnCode != 1) {
                    if (returnCode == -454) {
                        Toast.makeText(BrowserWebActivity.this, "sessionkey error", Toast.LENGTH_LONG).show();
                    }
                    showNetError();
                    return;
                }
                mModel = response;
                if (mModel == null) {
                    showNetError();
                    return;
                }
                // Reports the push-click event only after a valid login, then clears it so the
                // event is sent once.
                if (mNoticeModel != null) {
                    TagPushDiscussionClickMsg.onEvent(mNoticeModel);
                    mNoticeModel = null;
                }
                mNavBackBtn.setEnabled(true);
                mNavForwardBtn.setEnabled(true);
                mNavRefreshBtn.setEnabled(true);
                mHomeBtn.setEnabled(true);
                // URLs are built only now, because dealUrl needs mModel's game id, token and uin.
                initUrlData(isLandscape());
                mLang = LanguageUtil.getShowLanguage();

                if (!TextUtils.isEmpty(mModel.headImgUrl)) {
                    mHeadUrl = mModel.headImgUrl;
                }
                initHeadView();

                // The error layout is hidden only when online. Offline it stays up, even though
                // the page load below is still started.
                if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                    showErrView(false);
                }
                if (mWebView != null) {
                    // A detail page from a notification takes priority over home.
                    if (!TextUtils.isEmpty(snsDetailUrl)) {
                        mWebView.loadUrl(snsDetailUrl);
                    } else {
                        mWebView.loadUrl(mHomeUrl);
                    }
                }
            }
        });
    }

    private void showNetError() {
        // Same layout as the offline case, but with the empty-data title. mModel is still null
        // after a first failure, so the reload button runs checkLogin again instead of reloading
        // the page.
        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_NO_INTERNET_IMG, mSkinType));
        mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, SkinManageUtil.STRING_EMPTY_DATA, mLang));
        mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, SkinManageUtil.STRING_RELOAD, mLang));

        mEmptyLayout.setVisibility(View.VISIBLE);

        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);
        mNavRefreshBtn.setEnabled(false);
        mHomeBtn.setEnabled(false);

        showLoadingIcon(false);
    }

    private void initUrlData(Boolean screenLandscape) {
        MLog.d(TAG, "initUrlData");

        // All three URL fields are reset from config before dealUrl; this keeps repeated calls
        // from adding the query parameters a second time. mModel.config must be non-null.
        if (mModel != null) {
            mHomeUrl = mModel.config.communityHomePage;
            mPersonUrl = mModel.config.personalHomePage;
            mHomeUrlNoParams = mModel.config.communityHomePage;
        }
        dealUrl();
    }

    private void dealUrl() {
        // Without a home URL nothing is built, including the personal URL.
        if (TextUtils.isEmpty(mHomeUrl)) {
            return;
        }
        Uri.Builder builder;
        Uri uri;

        builder = Uri.parse(mHomeUrl).buildUpon();
        builder.appendQueryParameter("gameid", mModel.gameId);
        builder.appendQueryParameter("accessToken", mModel.accessToken);
        builder.appendQueryParameter("macKey", mModel.macKey);
        builder.appendQueryParameter("lang", mLang);
        builder.appendQueryParameter("uin", mModel.uin);
        builder.appendQueryParameter("theme", String.valueOf(mSkinType));//sns根据theme显示效果。
        builder.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
        builder.appendQueryParameter("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));
        uri = builder.build();
        mHomeUrl = uri.toString();
        // 日志中不输出带令牌的参数
        MLog.d("SNS URL " + uri.buildUpon().clearQuery().build());

        // snsDetailUrl is never reset from config, so the accessToken check keeps rotations and
        // orientation switches from adding the same parameters again.
        if (!TextUtils.isEmpty(snsDetailUrl) && Uri.parse(snsDetailUrl).getQueryParameter("accessToken") == null) {
            builder = Uri.parse(snsDetailUrl).buildUpon();
            builder.appendQueryParameter("gameid", mModel.gameId);
            builder.appendQueryParameter("accessToken", mModel.accessToken);
            builder.appendQueryParameter("macKey", mModel.macKey);
            builder.appendQueryParameter("lang", mLang);
            builder.appendQueryParameter("uin", mModel.uin);
            builder.appendQueryParameter("theme", String.valueOf(mSkinType));//sns根据theme显示效果。
            builder.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
            builder.appendQueryParameter("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));
            uri = builder.build();
            snsDetailUrl = uri.toString();

            MLog.d("SNS URL " + uri.buildUpon().clearQuery().build());
        }

        // The personal URL only goes through Uri parsing; the page gets no token parameters from
        // here.
        builder = Uri.parse(mPersonUrl).buildUpon();
        uri = builder.build();
        mPersonUrl = uri.toString();

        MLog.d("SNS person URL " + mPersonUrl);
    }

    private void initHeadView() {
        // With no avatar URL the head image is hidden; the PressedRelativeLayout around it stays
        // clickable.
        if (TextUtils.isEmpty(mHeadUrl)) {
            if (mHeadView != null) {
                mHeadView.setVisibility(View.GONE);
            }
            return;
        }
        if (mHeadView.getVisibility() == View.GONE) {
            mHeadView.setVisibility(View.VISIBLE);
        }
        SimpleImageLoader.getInstance().displayImage(mHeadView, mHeadUrl);
    }

    private void initSkinView() {
        // Every icon and colour below is looked up by mSkinType, so any view that initView
        // recreates has to be skinned again.
        mSkinType = getSdkParams().getSkinType();

        mLoadProgress.setProgressDrawable(getResources().getDrawable(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_WEB_LOADING, mSkinType)));
        mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_CLOSE_BTN, mSkinType));
        // The tag marks the close-icon state; backWebView finishes on this tag, and
        // refreshTopBackView switches it between close and back.
        mIvCloseBtn.setTag(SkinManageUtil.VIEW_CLOSE_BTN);

        mNavBackBtn.setImageResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_BACK_BTN, mSkinType));
        mNavForwardBtn.setImageResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_FORWARD_BTN, mSkinType));
        mNavRefreshBtn.setImageResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_REFRESH_BTN, mSkinType));
        mHomeBtn.setImageResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_HOME_BTN, mSkinType));
        // The orientation button shows the lock icon for the other side, matching what
        // changeOrientation will switch to.
        mNavOrientation.setImageResource(SkinManageUtil.getImageResource(isLandscape() ? SkinManageUtil.VIEW_SCREEN_LOCK_VER : SkinManageUtil.VIEW_SCREEN_LOCK_HOR, mSkinType));
        mSubWebViews.setBackgroundColor(getResources().getColor(SkinManageUtil.getImageResource(SkinManageUtil.BG_HOME, mSkinType)));

        // One colour is used for the bottom bar, the top bar and the system status bar.
        int navColor = getResources().getColor(SkinManageUtil.getImageResource(SkinManageUtil.BG_BOTTOM_MENU, mSkinType));
        mNavBar.setBackgroundColor(navColor);
        mNavBarTop.setBackgroundColor(navColor);
        WeGamersUtil.setWindowStatusBarColor(this, navColor);

        int pressColor = getResources().getColor(SkinManageUtil.getImageResource(SkinManageUtil.BG_HEAD_ICON, mSkinType));
        mNavBackBtn.setPressColor(pressColor);
        mNavForwardBtn.setPressColor(pressColor);
        mIvCloseBtn.setPressColor(pressColor);
        mNavRefreshBtn.setPressColor(pressColor);
        mHomeBtn.setPressColor(pressColor);
        mRlAvatar.setPressColor(pressColor);
        mNavOrientation.setPressColor(pressColor);

        mHomeBtn.setTintDisabled(true);
        mNavRefreshBtn.setTintDisabled(true);
        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_NO_INTERNET_IMG, mSkinType));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // keyBack returns null for keys it does not handle; those key-ups are still consumed here
        // by returning true.
        Boolean result = keyBack(keyCode, event);
        if (result != null) {
            return result;
        }
        MLog.e(TAG, "onKeyUp");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.e(TAG, "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    private Boolean keyBack(int keyCode, KeyEvent event) {
        // Acts only on key-up. The back case breaks out and returns null, so onKeyUp consumes it.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // If either WebView is tagged offline, or the error layout is showing, back
                    // closes the screen instead of trying to step through history.
                    if (getWebViewState(mNewWebView) == WEB_NO_NETWORK || getWebViewState(mWebView) == WEB_NO_NETWORK || (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE)) {
                        finish();
                    } else {
                        backWebView(getCurrentWebView());
                    }
                    break;

                case KeyEvent.KEYCODE_MENU: // 用户点了右上角的菜单或按了手机的菜单按键
                    // The menu key is sent to the main page's open_menu function, even while a
                    // popup is on top.
                    mWebView.loadUrl("javascript:open_menu()");
                    return true;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in onKeyUp, so system back is ignored while the main WebView is visible.
        // It only reaches super while fullscreen content has hidden the WebView.
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            return;
        }
        MLog.e(TAG, "onBackPressed");
        super.onBackPressed();
    }

    private static int getWebViewState(View webView) {
        // A null view, or a tag that is not an Integer, counts as WEB_GOOD.
        int state = WEB_GOOD;

        if (webView != null) {
            Object tag = webView.getTag();
            if (tag instanceof Integer) {
                state = (Integer)tag;
            }
        }
        return state;
    }
    private void initView() {
        mLoadProgress = (ProgressBar) findViewById(R.id.progress_game_sdk_loading);
        mBrowserLayout = (RelativeLayout) findViewById(R.id.layout_game_sdk_web_browser);
        mSubWebViews = (FrameLayout) findViewById(R.id.layout_game_sdk_sub_webview);
        mIvLoading = findViewById(R.id.iv_game_sdk_loading);
        mNavBackBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_back_btn);
        mNavForwardBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_forward_btn);
        mNavRefreshBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_refresh_btn);
        mNavBar = findViewById(R.id.layout_game_sdk_nav_bar);
        mNavBarTop = findViewById(R.id.layout_game_sdk_nav_bar_top);
        mHomeBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_home_btn);
        mNavOrientation = (PressedImageButton) findViewById(R.id.iv_game_sdk_screen_btn);
        mRedCircleImg = (ImageView) findViewById(R.id.img_red_circle);

        // Load failed UI.
        mEmptyLayout = (RelativeLayout) findViewById(R.id.error_layout);
        mEmptyImg = (ImageView) findViewById(R.id.img_no_data);
        mEmptyTitleTxt = (TextView) findViewById(R.id.txt_no_data);
        mEmptyBtnTxt = (TextView) findViewById(R.id.btn_no_data);
        mEmptyBtnTxt.setOnClickListener(this);

        mHomeBtn.setOnClickListener(this);

        mHeadView = (CircleImageView) findViewById(R.id.img_head);
        mRlAvatar = (PressedRelativeLayout) findViewById(R.id.rl_avatar);
        mRlAvatar.setOnClickListener(this);

        mIvCloseBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_close_btn);
        mIvCloseBtn.setOnClickListener(this);

        mNavBackBtn.setOnClickListener(this);
        mNavForwardBtn.setOnClickListener(this);
        mNavRefreshBtn.setOnClickListener(this);
        mNavOrientation.setOnClickListener(this);
        // Back and forward stay disabled until doUpdateVisitedHistory or onCloseWindow sets them
        // from real history.
        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);

        // On the first call a WebView is created. On a rotation the existing one still sits in the
        // old container, which is detached from the window.
        if (mWebView == null) {
            mWebView = getNewWebView(WeGamersUtil.dp2px(this, 0));
        } else if (mWebView.getParent() != null) {
            ViewGroup oldSubWebViews = (ViewGroup) mWebView.getParent();
            oldSubWebViews.removeView(mWebView);
            // 弹出的WebView按原顺序移到新布局
            while (oldSubWebViews.getChildCount() > 0) {
                View child = oldSubWebViews.getChildAt(0);
                oldSubWebViews.removeViewAt(0);
                mSubWebViews.addView(child);
            }
        }
        // Index 0 keeps the main WebView beneath any popups moved over above it.
        mSubWebViews.addView(mWebView, 0);
        addOnGlobalListener();//触屏时控制底部导航栏的显示和隐藏
        // HttpCore holds the new-message state for the game account; onMessageEvent updates it
        // later.
        mRedCircleImg.setVisibility(isHasNewMessage() ? View.VISIBLE : View.GONE);

    }

    /**
     * 触屏时控制底部导航栏的显示和隐藏
     */
    private void addOnGlobalListener() {
        // The listener is created once and removed before each add, so at most one copy stays
        // registered on the current content root.
        FrameLayout content = (FrameLayout) this.findViewById(android.R.id.content);
        if (globalLayoutListener == null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);//隐藏底部虚拟按键
                }
            };
        } else {
            removeGlobalListener();
        }
        content.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void removeGlobalListener() {
        // Called before choosers and the white-list dialog open; onResume and the dialog's dismiss
        // handler call addOnGlobalListener again.
        FrameLayout content = (FrameLayout)this.findViewById(android.R.id.content);
        content.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    private WebView getNewWebView(int topMargin) {
        // Every WebView, main or popup, gets the same full-size frame settings and the same shared
        // clients. Both callers pass a top margin of 0.
        WebView newWebView = new WebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        params.topMargin = topMargin;
        newWebView.setLayoutParams(params);
        initWebView(newWebView);
        return newWebView;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "AddJavascriptInterface" })
    private void initWebView(WebView webView) {
        // A transparent background lets the skin colour of mSubWebViews show through until a page
        // paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        //开启DOM Storage（本地储存）功能
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Images stay blocked until onPageFinished unblocks them, so the page text can appear
        // first.
        settings.setBlockNetworkImage(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持多窗口
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();

        // Remote debugging of page contents is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        //允许WebView使用第三方cookie
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setDrawingCacheEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The two clients are created once and shared by every WebView; their callbacks tell the
        // views apart through the view argument.
        if (mWebChromeClient == null) {
            mWebChromeClient = new UriWebChromeClient();
        }
        if (mWebViewClient == null) {
            mWebViewClient = new UriWebViewClient();
        }

        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);

        // Each WebView gets its own bridge object, tied to that view for callbacks.
        addJavascriptInterface(webView);
    }

    /**
     * 社区是否有新消息
     * @return true新消息
     */
    private boolean isHasNewMessage() {
        // Asks HttpCore whether the stored state has a new-message flag for the current game
        // account.
        return getHttpCore().isSnsNewReddot(getSdkParams().getGameAccountId());
    }

    @Override
    public void onClick(View view) {
        // Close and back both call backWebView, which finishes the activity on its own when the
        // button shows the close icon.
        int viewID = view.getId();
        if (viewID == R.id.iv_game_sdk_close_btn) {
            backWebView(getCurrentWebView());
        } else if (viewID == R.id.iv_game_sdk_nav_back_btn) {
                backWebView(getCurrentWebView());
        } else if (viewID == R.id.iv_game_sdk_nav_forward_btn) {
            forwardWebView(getCurrentWebView());
        } else if (viewID == R.id.iv_game_sdk_nav_refresh_btn) {
            // The refresh button forces a reload whatever the load state, but only while online.
            if (WeGamersUtil.isNetworkOnline(this)) {
                reloadWeb(getCurrentWebView(), true);
            }
        } else if (viewID == R.id.iv_game_sdk_home_btn) {
            // Home needs a loaded login config, so it does nothing before checkLogin has
            // succeeded.
            if (WeGamersUtil.isNetworkOnline(this) && getCurrentWebView() != null && !TextUtils.isEmpty(mHomeUrl) && mModel != null && mModel.config != null) {
                getCurrentWebView().loadUrl(mHomeUrl);
            }
        } else if (viewID == R.id.btn_no_data) {
            // The error layout's button logs in again when there is no model yet. Otherwise it
            // makes a non-forced reload, which only happens for a WebView tagged WEB_NO_NETWORK.
            if (WeGamersUtil.isNetworkOnline(this)) {
                if (mModel == null) {
                    checkLogin();
                } else {
                    reloadWeb(getCurrentWebView(), false);
                }
            }
        } else if (viewID == R.id.rl_avatar) {
            // 点击查看个人
            if (WeGamersUtil.isNetworkOnline(this) && getCurrentWebView() != null && !TextUtils.isEmpty(mPersonUrl)) {
                //去除红点
                getHttpCore().removeReddotData(getSdkParams().getGameAccountId());
                // Clears the new-message data in HttpCore and tells other subscribers through
                // EventBus, before the personal page opens.
                EventBus.getDefault().post(new FromBrowserMessage(FromBrowserMessage.TYPE_CLEAR_PERSON_REDDOT));//去除个人红点
                getCurrentWebView().loadUrl(mPersonUrl);
            }
        } else if (viewID == R.id.iv_game_sdk_screen_btn) {//点击横屏竖屏
            changeOrientation();
        }
    }

    private void changeOrientation() {

        // Reads the current orientation and requests the other one. The layout is rebuilt later in
        // onConfigurationChanged, which reloads currUrl.
        int newOrientation = getResources().getConfiguration().orientation;
        // Saves the page first, because the rebuild after rotation would otherwise load the detail
        // or home URL.
        currUrl = getCurrentWebView().getUrl();
        if (workaround != null) {
            workaround.setListener(null);//点击切换屏幕，暂时去掉监听
        }

        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {// 竖变横
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {//屏幕方向为0或8的是正常的方向可以不处理
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(mOrientation);
            }

            // URLs are rebuilt from mModel on both sides; mHomeUrl is reset from config first, so
            // its parameters are not added twice.
            initUrlData(true);

        } else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横变竖
            WeGamersUtil.setFullScreen(this, false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            initUrlData(false);
        }
    }

    private void backWebView(WebView webView) {
        // The close-icon tag means the current page is home, so back closes the screen.
        if (mIvCloseBtn.getTag() != null && TypeUtil.parseInt(mIvCloseBtn.getTag()) == SkinManageUtil.VIEW_CLOSE_BTN) {
            finish();
        } else if (webView == null || !webView.canGoBack() || isAtHome(webView.getUrl())) {
            if (isAtHome(webView.getUrl()) || mEmptyLayout.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                MLog.d(TAG, "loadurl home");
                webView.loadUrl(mHomeUrl);
            }
        } else {
            MLog.d(TAG, "goBack");
            webView.goBack();
        }
    }

    private boolean isAtHome(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains(mHomeUrlNoParams)) {
            return true;
        }
        return false;
    }

    private void forwardWebView(WebView webView) {
        if (	webView != null
                && webView.canGoForward()) {
            webView.goForward();
        }
    }

    private WebView getCurrentWebView() {
        // Only the newest popup is tracked; older popups still in mSubWebViews are never the
        // target of buttons or keys.
        return mNewWebView != null ? mNewWebView : mWebView;
    }

    @Override
    public void finish() {
        // Every finish, whether from a button, the bridge or onCloseWindow, ends with the same
        // fade-out.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void showErrView(boolean isShow) {
        // Showing the error layout also hides the progress bar and spinner. Errors from missing
        // views are caught and printed.
        try {
            if (isShow) {
                mLoadProgress.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                showLoadingIcon(false);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showLoadingIcon(boolean isShow) {
        // The spinner belongs only to the home, personal and detail pages; any other loaded URL
        // hides it. A WebView with no URL yet also gets the spinner.
        if (mIvLoading == null) {
            return;
        }
        WebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }
        // 只在首页、个人页和帖子详情页显示加载动画
        if (webView.getUrl() != null
                && !webView.getUrl().equals(mHomeUrl)
                && !webView.getUrl().equals(mPersonUrl)
                && !webView.getUrl().equals(snsDetailUrl)) {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
            return;
        }
        if (isShow) {
            RotateAnimation animation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // One turn takes 1500 ms and repeats until hidden.
            animation.setDuration(1500);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            // The interpolator rounds progress down to whole steps. Example: input 0.1 gives
            // (int)(0.1/0.083333336) = 1 step, so 0.083333336; input 0.05 gives 0. The image
            // therefore jumps between fixed angles instead of turning smoothly.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return  (int)(input / 0.083333336f) * 0.083333336f;
                }
            });
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.startAnimation(animation);
        } else {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
        }
    }

    private void reloadWeb(WebView webView, boolean force) {
        // A forced reload always runs and hides the spinner. A non-forced one runs only for a
        // WebView tagged WEB_NO_NETWORK and shows the spinner.
        if (webView != null) {
            if (!force) {
                Object tag = webView.getTag();
                if (!(tag instanceof Integer) || ((Integer)tag).intValue() != WEB_NO_NETWORK) {
                    return;
                }
            }
            // 点失败界面的重新加载
            if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            // 显示加载中动画
            showLoadingIcon(!force);
            webView.reload();
        }
    }

    /**
     * 重置sns中的状态
     */
    private void resetWebStatus() {
        // Called from onResume on the UI thread, so runOnUiThread runs the block right away.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                    return;
                }

                // reset
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:AppSocketStatus();");
                }
                if (mNewWebView != null) {
                    mNewWebView.loadUrl("javascript:AppSocketStatus();");
                }
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void openImageChooserActivity() {
        // 选择相册期间暂时去掉全局布局监听
        removeGlobalListener();
        MLog.e(TAG, "start openImageChooserActivity");
        // The picked image comes back in onActivityResult under FILE_CHOOSER_RESULT_CODE and goes
        // to mUploadCallback.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        MLog.e(TAG, "end openImageChooserActivity");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("JavascriptInterface")
    protected void addJavascriptInterface(WebView webView) {
        // From API 17 on, page script can call only the methods marked @JavascriptInterface, so
        // the bridge is added only there. On older versions no bridge is added and the built-in
        // searchBoxJavaBridge_ is removed instead.
        if (WeGamersUtil.hasJellyBeanMR1()) {
            webView.addJavascriptInterface(new LoadJavaScriptToAndroid(webView), "android");
        } else {
            removeSearchBoxImpl(webView);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean removeSearchBoxImpl(WebView webView) {
        // Removes that interface only on API 11 to 16, where the platform adds it.
        if (WeGamersUtil.hasHoneycomb() && !WeGamersUtil.hasJellyBeanMR1()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picked Uri is null when the user cancels or no intent comes back. The Lollipop
        // callback takes priority whenever it is set.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadCallback != null || mUploadCallbackAbove != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (mUploadCallbackAbove != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (mUploadCallback != null) {
                    mUploadCallback.onReceiveValue(result);
                    mUploadCallback = null;
                }
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && mUploadCallbackAbove != null) {
            Uri[] results = null;
            // Several picks arrive as ClipData and a single pick as the data string; when both are
            // present, the data string wins. Example: three clip items plus a data string give an
            // array with one Uri.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{ Uri.parse(dataString) };
                    }
                }
            }
            // 取消选择时也要回调null，否则WebView无法再次打开文件选择
            mUploadCallbackAbove.onReceiveValue(results);
            mUploadCallbackAbove = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // Runs on the main thread (ThreadMode.MAIN). It is ignored before initView has found the
        // dot.
        if (event == null || mRedCircleImg == null) {
            return;
        }
        MLog.e("WeGamersService isHasGameNewMsg 2 " + event.isHasSnsNewMsg);
        mRedCircleImg.setVisibility(event.isHasSnsNewMsg ? View.VISIBLE : View.GONE);
    }

    /**
     * One instance is shared by every WebView, so all of them write to the same progress bar,
     * upload callbacks and fullscreen state.
     */
    @SuppressWarnings("unused")
    private class UriWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mLoadProgress == null) {
                return;
            }
            // At 100 the progress bar is hidden and the spinner stopped; below 100 the bar shows
            // the percentage.
            if (newProgress < 100) {
                mLoadProgress.setProgress(newProgress);
                mLoadProgress.setVisibility(View.VISIBLE);
            } else {
                mLoadProgress.setVisibility(View.GONE);
                showLoadingIcon(false);
            }
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any waiting single-Uri callback gets null first, so onActivityResult only has the
            // array callback to answer.
            if (mUploadCallback != null) {
                mUploadCallback.onReceiveValue(null);
                mUploadCallback = null;
            }
            mUploadCallbackAbove = filePathCallback;
            // The intent comes from the page's file input settings, not the fixed image filter
            // used by the legacy chooser.
            Intent intent = fileChooserParams.createIntent();
            try {
                // 选择文件期间暂时去掉全局布局监听
                removeGlobalListener();
                startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                // With no activity to pick a file, the callback is dropped and false is returned,
                // so WebView knows the chooser did not open.
                mUploadCallbackAbove = null;
                return false;
            }
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only FrameLayout custom views are shown; anything else is left to the default
            // handling in super.
            if (!(view instanceof FrameLayout)) {
                return;
            }
            //全屏播放时隐藏输入法
            InputMethodManager inputMethodManager =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            view.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
            // While one fullscreen view is up, a new request is refused by telling its callback
            // that it is already hidden.
            if (mFullView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mFullView = view;

            if (mBrowserLayout != null) {
                mBrowserLayout.addView(mFullView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // 全屏窗口渐显动画
                AlphaAnimation fadeIn = new AlphaAnimation(0.7f, 1.0f);
                fadeIn.setFillAfter(true);
                fadeIn.setDuration(300);
                mFullView.startAnimation(fadeIn);

                mBrowserLayout.clearFocus();
                mFullView.requestFocus();
            }

            // The callback is kept so onHideCustomView can report the exit. Hiding the WebViews
            // and the nav bar leaves only the fullscreen view visible.
            mCustomViewCallback = callback;
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
            if (mSubWebViews != null) {
                mSubWebViews.setVisibility(View.GONE);
            }
            // 关闭底部导航栏
            if (mNavBar != null) {
                mNavBar.setVisibility(View.GONE);
            }

        }
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Undoes onShowCustomView in reverse: remove the fullscreen view, show the WebViews
            // and nav bar again, tell the page, then clear mFullView so a new fullscreen request
            // is accepted.
            if (mFullView != null) {
                mFullView.setVisibility(View.GONE);
                mFullView.clearFocus();
                if (mBrowserLayout != null) {
                    mBrowserLayout.removeView(mFullView);
                    mBrowserLayout.requestFocus();
                }
            }

            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.requestFocus();
            }
            if (mSubWebViews != null) {
                mSubWebViews.setVisibility(View.VISIBLE);
            }
            // 显示底部导航栏
            if (mNavBar != null) {
                mNavBar.setVisibility(View.VISIBLE);
            }

            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }

            mFullView = null;
        }



        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message result) {
            // The new WebView goes back to the opener through the transport; sendToTarget must run
            // after setWebView. The view is added to the container on a later pass, and
            // mNewWebView now points at it.
            final WebView newWebView = getNewWebView(0);
            if (DEBUG) {
                Log.i(TAG, "onCreateWindow: " + view + " - " + newWebView + " isDialog " + dialog);
            }
            WebView.WebViewTransport transport = (WebView.WebViewTransport) result.obj;
            transport.setWebView(newWebView);
            result.sendToTarget();
            mNewWebView = newWebView;
            mSubWebViews.post(new Runnable() {
                @Override
                public void run() {
                    mSubWebViews.addView(newWebView);
                    newWebView.requestFocus();
                }
            });
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (DEBUG)
                Log.i(TAG, "onCloseWindow: " + window);
            // Closing the main WebView ends the screen. Closing the newest popup makes mWebView
            // the target again and sets the nav buttons from its history. Closing an older popup
            // only destroys it.
            closeWebView(window);
            if (window == mWebView) {
                finish();
            } else if (mNewWebView == window) {
                mNewWebView = null;
                //按主WebView刷新导航按钮状态
                mNavBackBtn.setEnabled(mWebView.canGoBack());
                mNavForwardBtn.setEnabled(mWebView.canGoForward());
            }
        }
    }

    /**
     * One instance serves every WebView. OK_URL and OPEN_EXT are prefix lists checked in
     * shouldOverrideUrlLoading, and openBrowserList remembers URLs already handed to the external
     * browser.
     */
    private class UriWebViewClient extends WebViewClient {

        // 可直接在WebView中打开的链接
        private final String[] OK_URL = new String[] { "http://", "https://", "ftp://" };
        private final String[] OPEN_EXT = new String[] { "market://", "mailto:", "tel:", };
        private List<String> openBrowserList;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Only the WebView that the buttons act on updates back and forward. The close/back
            // icon is refreshed for every history change.
            boolean isNavTarget = (view != null && view == getCurrentWebView());
            if (isNavTarget) {
                mNavBackBtn.setEnabled(view.canGoBack());
                mNavForwardBtn.setEnabled(view.canGoForward());
            }
            refreshTopBackView();
        }

        /**
         * A URL goes to the external browser at most once per client, and the client lives as long
         * as the activity. Example: tapping the same .apk link twice opens it only the first time.
         */
        private void openBrowser(Context context, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (openBrowserList == null) {
                    openBrowserList = new ArrayList<String>();
                } else {
                    int length = openBrowserList.size();
                    for (int i = 0; i < length; i++) {
                        if (openBrowserList.get(i).equals(url)) {
                            return;
                        }
                    }
                }
                openBrowserList.add(url);
                WeGamersUtil.openBrowser(context, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (DEBUG)
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);

            if (!TextUtils.isEmpty(url)) {
                if (url.toLowerCase().endsWith(".apk")) {
                    openBrowser(view.getContext(), url);
                    return true;
                }

                if (dealScheme(view, url)) {
                    return true;
                }

                for (int i = 0; i < OPEN_EXT.length; i++) {
                    if (url.toLowerCase().startsWith(OPEN_EXT[i])) {
                        openBrowser(view.getContext(), url);
                        return true;
                    }
                }

                for (int i = 0; i < OK_URL.length; i++) {
                    if (url.toLowerCase().startsWith(OK_URL[i])) {
                        if (mayLoadWithoutPrompt(view, url)) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                }
            }
            // Every path returns true, so WebView never loads a URL by itself; each load in this
            // client goes through view.loadUrl.
            return true;
        }

        /**
         * 检测是否是白名单
         * @param view 当前WebView
         * @param url 将要跳转的WebUrl
         * @return true可直接跳转（当前页不是白名单或目标是白名单），false需弹窗确认
         */
        private boolean mayLoadWithoutPrompt(final WebView view, final String url) {
            // Returns true when the current page is outside the white list or the target is inside
            // it. Only a move from a white-listed page to a non-white-listed one shows the
            // confirmation dialog and returns false; the load then waits for the OK button.
            String currUrl = view.getUrl();

            if (!getHttpCore().checkWhiteUrl(currUrl)) {
                // 当前url不是白名单
                return true;
            }
            if (getHttpCore().checkWhiteUrl(url)) {
                // 将要打开的url是白名单
                return true;
            }
            // 从白名单链接跳到非白名单链接时，出现确认弹窗。
            removeGlobalListener();
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserWebActivity.this);
            builder.setMessage(SkinManageUtil.getCharString(BrowserWebActivity.this, SkinManageUtil.STRING_URL_WHITE_MESSAGE, mLang));
            builder.setPositiveButton(SkinManageUtil.getCharString(BrowserWebActivity.this, SkinManageUtil.STRING_OK, mLang), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    view.loadUrl(url);
                }
            });
            builder.setNegativeButton(SkinManageUtil.getCharString(BrowserWebActivity.this, SkinManageUtil.STRING_CANCEL, mLang), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // After the dialog closes either way, the layout listener and the hidden system bar
            // come back on the next UI pass.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            addOnGlobalListener();
                            WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
                        }
                    });
                }
            });
            builder.show();
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load first marks the view good or offline. Offline also shows the error
            // layout right away.
            if (WeGamersUtil.isNetworkOnline(getApplicationContext())) {
                view.setTag(WEB_GOOD);
            } else {
                view.setTag(WEB_NO_NETWORK);
                showErrView(true);
            }
            // 日志中不输出带令牌的参数
            Log.i(TAG, "onPageStarted: " + view + " - " + Uri.parse(url).buildUpon().clearQuery().build());
        }

        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        @Override
        public void onPageFinished(WebView view, String url) {
            if (view != null) {
                // Lifts the image block set in initWebView now that the page is done.
                view.getSettings().setBlockNetworkImage(false);
                if (!TextUtils.isEmpty(url)) {
                    // Pages whose URL contains "video.html" or "live.html" may play media without
                    // a tap, and their first video element is started. All other pages need a user
                    // gesture again.
                    if (url.contains("video.html") || url.contains("live.html")) {
                        view.getSettings().setMediaPlaybackRequiresUserGesture(false);
                        view.loadUrl("javascript:(function(){document.getElementsByTagName('video')[0].play();})()");
                    } else {
                        view.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    }
                }
                // Closes older popups. The last child, the main WebView and the finished view are
                // skipped. Example: children [main, A, B] and B finishes, so only A is destroyed.
                int count = mSubWebViews.getChildCount();
                if (count > 1) {
                    View child;
                    for (int i = 0; i < count - 1; i++) {
                        child = mSubWebViews.getChildAt(i);
                        if (child instanceof WebView && child != view && child != mWebView) {
                            closeWebView((WebView)child);
                        }
                    }
                }
            }
            // Being offline now overrides the tag. Otherwise the state comes from the tag set by
            // onPageStarted or onReceivedError, so the error layout shows only for WEB_NO_NETWORK.
            boolean noNetwork = !WeGamersUtil.isNetworkOnline(getApplicationContext());
            int state = WEB_GOOD;
            if (view != null) {
                if (noNetwork) {
                    state = WEB_NO_NETWORK;
                    view.setTag(state);
                } else {
                    Object tag = view.getTag();
                    if (tag instanceof Integer) {
                        state = (Integer)tag;
                    }
                }
            }
            showErrView(noNetwork || state == WEB_NO_NETWORK);
            if (mIvCloseBtn != null) {
                // WEB_ERROR while online keeps the error layout hidden and only removes the
                // progress bar.
                if (!noNetwork && state == WEB_ERROR) {
                    // Do not show progressbar on error.
                    mLoadProgress.setVisibility(View.GONE);
                }
            }
            Log.i(TAG, "onPageFinished: " + !noNetwork);
            super.onPageFinished(view, url);
            refreshTopBackView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only calls super; the default WebViewClient handling cancels the load.
            super.onReceivedSslError(view, handler, error);
       }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The white background covers the transparent WebView. Host-lookup and connect errors
            // count as no network, which lets the back key finish and the reload button work;
            // other errors become WEB_ERROR.
            if (view == null)
                return;
            view.setBackgroundColor(Color.WHITE);
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT) {
                view.setTag(WEB_NO_NETWORK);
            } else {
                view.setTag(WEB_ERROR);
            }
            Log.e(TAG, "onReceivedError: " + description + " - " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private boolean dealScheme(WebView view, String url) {
        try {
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (view.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivityIfNeeded(intent, -1);
                    } else {
                        WeGamersUtil.gotoGooglePlay(this, WEGAMERS_PKG_ID, "");
                    }
                    return true;
                } catch (URISyntaxException e) {

                }
            }
            // http and https URLs return false so the caller handles them.
            if (url.startsWith("http")) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        try {
            // Any other scheme is handed to the system with ACTION_VIEW. A failure to start is
            // ignored, and the URL still counts as handled.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            view.getContext().startActivity(intent);
        } catch (Exception ignored){

        }
        return true;
    }

    /**
     * Its methods are called from page script on a thread that is not the UI thread, so each one
     * that touches views or WebViews posts to the UI thread. mBridgeWebView is the view this
     * bridge belongs to; it receives callbacks and its URL is checked against the white list.
     */
    class LoadJavaScriptToAndroid {

        private WebView mBridgeWebView;

        public LoadJavaScriptToAndroid(WebView webView) {
            mBridgeWebView = webView;
        }

        @JavascriptInterface
        public void finishWebActivity() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void networkStatus() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends 1 to the page's networkStatusCallback when Wi-Fi is enabled, otherwise
                    // 0.
                    int ret = WeGamersUtil.isWifiEnable(BrowserWebActivity.this) ? 1 : 0;

                    if (mBridgeWebView != null) {
                        mBridgeWebView.loadUrl("javascript:networkStatusCallback(" + ret + ");");
                    }
                }
            });
        }

        @JavascriptInterface
        public void returnGame() {
            finishWebActivity();
        }

        /**
         * 打开WeGamers，未安装时跳转Google Play
         * @param data
         */
        @JavascriptInterface
        public boolean openWegamers(String data) {
            // Returns true whatever openApp does, so the page cannot tell whether the launch or
            // the store redirect happened.
            openApp(BrowserWebActivity.this, data);
            return true;
        }

        @JavascriptInterface
        public boolean copyToClipboard(String text) {
            try {
                // API 11 and later use ClipData; older versions use the text-only clipboard
                // service. Any exception returns false.
                if (WeGamersUtil.hasHoneycomb()) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
                } else {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(text);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @JavascriptInterface
        public boolean openExternalBrowser(String url) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Returns false when no app can handle the URL or parsing fails, so the page can
                // fall back.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @JavascriptInterface
        public boolean shareMore(String title, String data) {
            return ShareToApps.share(BrowserWebActivity.this, title, data);
        }

        /**
         * 把设备和账号信息回调给前端
         * @param data 前端回调函数名
         */
        @JavascriptInterface
        public void getUserInfo(final String data) {
            // The callback name must be a plain identifier path and the current page must be
            // white-listed before account data is written into script.
            getCurrentWebView().post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = getCurrentWebView();
                    if (webView == null || !isCallbackName(data)
                            || !getHttpCore().checkWhiteUrl(webView.getUrl())) {
                        return;
                    }
                    JsonObject json = new JsonObject();
                    json.addProperty("deviceid", WeGamersUtil.getDeviceID(BrowserWebActivity.this));
                    json.addProperty("version", Build.VERSION.SDK_INT);
                    json.addProperty("sdkid", getSdkParams().getSdkId());
                    json.addProperty("accountID", getSdkParams().getGameAccountId());
                    json.addProperty("sdkVersion", WegamersSDK.ANDROID_SDK_VERSION);
                    // "%1s" is a %s with minimum width 1, so the output is like
                    // cb('{"deviceid":"..","version":30,...}'). The JSON sits inside single
                    // quotes.
                    webView.loadUrl(String.format("javascript:%1s('%2s');", data, json.toString()));
                }
            });
        }

        private boolean isCallbackName(String name) {
            // Accepts dotted identifiers such as "app.cb_1"; rejects names with spaces, brackets
            // or quotes, such as "a();b".
            return name != null
                    && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
        }

        /**
         * sns个人信息修改后要调用这里同步用户信息
         * @param json
         */
        @JavascriptInterface
        public void updateUserInfo(final String json) {
            // An empty payload is ignored before any thread switch. The white-list check runs on
            // the UI thread because WebView.getUrl must be called there.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            if (DEBUG) {
                // 用户信息含令牌，不输出内容
                MLog.d(TAG, "update userinfo");
            }
            // 只接受白名单页面的用户信息，在UI线程更新
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getHttpCore().checkWhiteUrl(mBridgeWebView.getUrl())) {
                        return;
                    }
                    Gson gson = new Gson();
                    LoginModel loginModel = gson.fromJson(json, LoginModel.class);
                    if (loginModel == null) {
                        return;
                    }
                    // The parsed model replaces mModel and is saved through HttpCore, so later URL
                    // building and avatar display use the updated data.
                    mModel = loginModel;
                    mHeadUrl = mModel.headImgUrl;//用户头像
                    getHttpCore().saveLoginData(mModel);
                    // 更新用户信息后，也要更新头像
                    initHeadView();
                }
            });
        }

        /**
         * sns头像修改之后调用
         * @param headImgUrl 新头像
         */
        @JavascriptInterface
        public void uploadUserHead(final String headImgUrl) {
            // Changes the avatar in both the saved login model and mModel, then redraws it. It
            // does nothing when no saved model exists.
            if (TextUtils.isEmpty(headImgUrl)) {
                return;
            }
            // 只接受白名单页面的头像，在UI线程更新
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getHttpCore().checkWhiteUrl(mBridgeWebView.getUrl())) {
                        return;
                    }
                    LoginModel loginModel = getHttpCore().getLoginModel();
                    if (loginModel == null) {
                        return;
                    }
                    loginModel.headImgUrl = headImgUrl;
                    mModel.headImgUrl = headImgUrl;
                    mHeadUrl = headImgUrl;
                    getHttpCore().saveLoginData(loginModel);
                    initHeadView();
                }
            });
        }

        /**
         * wegamers视频控制用，告诉h5 wegamers app是否安装
         * @return {"isInsert":true} true为已安装，false为未安装
         */
        @JavascriptInterface
        public String isInsertWeGamers() {
            // Returned to the page synchronously as JSON, for example {"isInsert":true}.
            boolean isInsert = WeGamersUtil.checkAppInstalled(BrowserWebActivity.this, WEGAMERS_PKG_ID);
            JsonObject json = new JsonObject();
            json.addProperty("isInsert", isInsert);
            return json.toString();
        }
    }

    /**
     * 按applicationid启动应用，未安装时跳转Google Play
     * @param activity
     * @param data
     */
    private static boolean openApp(Activity activity, String data) {
        // data must be JSON with an "applicationid" field. getPackageInfo throws
        // NameNotFoundException for a package that is not installed, which opens its store page
        // and returns false. The launcher activity query is read with iterator().next(), so an
        // empty result throws and ends in the outer catch with false. On launch, the raw data
        // string goes along in the "jason" extra.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            String pkg = null;
            pkg = new JSONObject(data).get("applicationid").toString();
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(pkg, 0);
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(packageInfo.packageName);
                // 通过getPackageManager()的queryIntentActivities方法遍历
                List<ResolveInfo> resolveInfoList = activity.getPackageManager()
                        .queryIntentActivities(intent, 0);
                ResolveInfo resolveInfo = resolveInfoList.iterator().next();
                if (resolveInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.putExtra("jason", data);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setComponent(new ComponentName(packageName, className));
                    activity.startActivity(launchIntent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                WeGamersUtil.gotoGooglePlay(activity, pkg, "");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void refreshTopBackView() {
        if (getCurrentWebView() == null) {
            return;
        }
        // Both sides of the condition depend on !isAtHome, so any page other than home shows the
        // back icon and tag, and home shows close. backWebView reads the tag.
        if ((getCurrentWebView().canGoBack()  && !isAtHome(getCurrentWebView().getUrl())) || !isAtHome(getCurrentWebView().getUrl())) {// 不在首页显示返回按钮
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_BACK_BTN, mSkinType));
            mIvCloseBtn.setTag(SkinManageUtil.VIEW_BACK_BTN);
        } else {
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(SkinManageUtil.VIEW_CLOSE_BTN, mSkinType));
            mIvCloseBtn.setTag(SkinManageUtil.VIEW_CLOSE_BTN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Time between onResume and now as measured by TimeUtil; zero or negative values are not
        // reported.
        long usedSeconds = TimeUtil.getCurrUnixTime() - startUseTime;//计算用户在页面用掉的时间
        if (usedSeconds > 0) {
            StatisticsReporter.getInstance().report(new TagUsedTimeForDiscussionEvent(usedSeconds));
        }
    }

    @SuppressWarnings("deprecation")
    private void closeWebView(WebView webView) {
        // The progress bar is hidden even when the WebView is null.
        mLoadProgress.setVisibility(View.GONE);
        if (webView == null) {
            return;
        }
        ViewGroup viewGroup = null;
        try {
            webView.removeAllViews();

            // The WebView is removed from its parent before destroy, because a destroyed view must
            // not stay in a layout. This removal is also what shrinks mSubWebViews in the
            // onDestroy loop.
            viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
                viewGroup = null;
            }

            webView.onPause();
            webView.clearCache(CLEAR_CACHE);
            webView.destroyDrawingCache();
            webView.clearHistory();

            // Plain clients replace the shared ones, so callbacks arriving during teardown no
            // longer reach this activity's handlers. Any exception is swallowed so the caller's
            // cleanup loop carries on.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            webView.destroy();
        } catch (Throwable e) {
        }
    }
}
