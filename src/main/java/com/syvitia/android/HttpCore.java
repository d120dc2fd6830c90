/*
 * Every request goes through call() on one shared OkHttpClient, which parses the reply's
 * returnCode, message and data and hands them to a Result; each public method turns that into an
 * ApiCallBack delivery. init() must run first, because it sets the context that preferences need
 * and the base URL. checkToken chains into loadWhiteList, so a successful login reaches the caller
 * only after the whitelist request has finished, however it ended.
 */
package com.syvitia.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.WeGamersUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The community backend client: the token login, the message flags and notices, the URL
 * whitelist, and what of them is kept on the device (login, community red dot, whitelist).
 * Answers come back through ApiCallBack as returnCode (1 = success), message and data.
 */
public class HttpCore {
    static final String URL_LIVE = "http://sns.wegamers.example";
    static final String URL_TEST = "http://sns-test.wegamers.example";

    private static final String KEY_LOGIN = "key_login_data";
    private static final String KEY_WHITE_LIST = "key_white_list";
    private static final String KEY_SNS_REDDOT = "key_sns_reddot_";

    /**
     * This is static, so every HttpCore instance shares one client and its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Gson gson = new Gson();
    private Context context;
    /**
     * Points at the live server until init() runs.
     */
    private String baseUrl = URL_LIVE;

    /** serverType 0 is the live server, any other the test one; a non-empty httpUrl overrides both. */
    public void init(Context context, int serverType, String httpUrl) {
        // Only the application context is kept, because it outlives any Activity passed in.
        this.context = context.getApplicationContext();
        if (!TextUtils.isEmpty(httpUrl)) {
            baseUrl = httpUrl.endsWith("/") ? httpUrl.substring(0, httpUrl.length() - 1) : httpUrl;
        } else {
            baseUrl = serverType == 0 ? URL_LIVE : URL_TEST;
        }
    }

    /** Logs in to the community with the game's session; on success also fetches the URL whitelist. */
    public void checkToken(WeGamersSDKParams params, final ApiCallBack<LoginModel> callBack) {
        // String.valueOf turns a null field into the text "null" instead of failing, and the
        // device id, display language and SDK version come from the device side.
        FormBody body = new FormBody.Builder()
                .add("gameAccountId", String.valueOf(params.getGameAccountId()))
                .add("sdkId", String.valueOf(params.getSdkId()))
                .add("sessionkey", String.valueOf(params.getSessionkey()))
                .add("deviceid", WeGamersUtil.getDeviceID(context))
                .add("lang", LanguageUtil.getShowLanguage())
                .add("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION))
                .build();
        call(new Request.Builder().url(baseUrl + "/api/sdk/checkToken").post(body).build(), new Result() {
            @Override
            void onResult(int code, String message, JsonElement data) {
                // Any code other than 1, including -1 from call() on a network or parse failure,
                // reaches the caller with no model and no whitelist fetch.
                if (code != 1) {
                    callBack.deliver(code, message, null);
                    return;
                }
                // Gson gives null for missing or JSON-null data; then nothing is saved, but the
                // whitelist is still fetched and a null model is delivered.
                LoginModel model = gson.fromJson(data, LoginModel.class);
                if (model != null) {
                    saveLoginData(model);
                }
                loadWhiteList(code, message, model, callBack);
            }
        });
    }

    /**
     * Carries the login's code, message and model through unchanged to the final delivery.
     */
    private void loadWhiteList(final int code, final String message, final LoginModel model,
                               final ApiCallBack<LoginModel> callBack) {
        call(new Request.Builder().url(baseUrl + "/api/sdk/whitelist").build(), new Result() {
            @Override
            void onResult(int listCode, String listMessage, JsonElement data) {
                // Only a successful JSON array replaces the stored list, so on failure the
                // previous whitelist stays and the login is delivered anyway.
                if (listCode == 1 && data != null && data.isJsonArray()) {
                    SharedPreferencesUtils.setEntryPreference(context, KEY_WHITE_LIST, data.toString());
                }
                callBack.deliver(code, message, model);
            }
        });
    }

    /**
     * The account's new-message flags, and with withNotice the notice waiting for it, if any.
     * The community flag is kept for isSnsNewReddot().
     */
    public void getMessage(final String accountId, String sdkId, boolean withNotice,
                           final ApiCallBack<MessageEvent> callBack) {
        // Uri.Builder URL-encodes the parameters; with withNotice false the request carries
        // notice=0.
        Uri uri = Uri.parse(baseUrl + "/api/sdk/message").buildUpon()
                .appendQueryParameter("gameAccountId", accountId)
                .appendQueryParameter("sdkId", sdkId)
                .appendQueryParameter("notice", withNotice ? "1" : "0")
                .build();
        call(new Request.Builder().url(uri.toString()).build(), new Result() {
            @Override
            void onResult(int code, String message, JsonElement data) {
                MessageEvent event = code == 1 ? gson.fromJson(data, MessageEvent.class) : null;
                if (event != null) {
                    // The flag is keyed per account, so accounts on one device do not mix, and it
                    // is written only when an event was parsed.
                    SharedPreferencesUtils.setEntryPreference(context, KEY_SNS_REDDOT + accountId,
                            event.isHasSnsNewMsg ? "1" : "0");
                }
                callBack.deliver(code, message, event);
            }
        });
    }

    /** Tells the backend the game's red dot state (0 = seen). */
    public void saveGameNewStatus(int status, String accountId) {
        FormBody body = new FormBody.Builder()
                .add("gameAccountId", String.valueOf(accountId))
                .add("status", String.valueOf(status))
                .build();
        // A null Result makes call() discard both the response and any failure.
        call(new Request.Builder().url(baseUrl + "/api/sdk/gameNewStatus").post(body).build(), null);
    }

    public boolean isSnsNewReddot(String accountId) {
        // Reads only the stored flag, with no network: "1" means a new community message, and an
        // account never fetched reads as "0".
        return "1".equals(SharedPreferencesUtils.getStringPreference(context, KEY_SNS_REDDOT + accountId, "0"));
    }

    public void removeReddotData(String accountId) {
        // Stores "0" instead of deleting, which reads back the same as having no entry.
        SharedPreferencesUtils.setEntryPreference(context, KEY_SNS_REDDOT + accountId, "0");
    }

    /** true when the url's host is a whitelisted host or one of its subdomains. */
    public boolean checkWhiteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // The "[]" default keeps every check false until a whitelist has been stored.
        String list = SharedPreferencesUtils.getStringPreference(context, KEY_WHITE_LIST, "[]");
        if (host == null) {
            return false;
        }
        for (JsonElement item : JsonParser.parseString(list).getAsJsonArray()) {
            String white = item.getAsString();
            // Matching is on whole labels: with "example.com" listed, "a.example.com" passes but
            // "myexample.com" does not, because the suffix must begin with a dot.
            if (host.equals(white) || host.endsWith("." + white)) {
                return true;
            }
        }
        return false;
    }

    public void saveLoginData(LoginModel model) {
        SharedPreferencesUtils.setEntryPreference(context, KEY_LOGIN, gson.toJson(model));
    }

    public LoginModel getLoginModel() {
        String json = SharedPreferencesUtils.getStringPreference(context, KEY_LOGIN, null);
        // Returns null when no login was saved or the stored text is empty.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, LoginModel.class);
    }

    private abstract static class Result {
        abstract void onResult(int code, String message, JsonElement data);
    }

    /** Runs the request in the background and hands its {returnCode, message, data} to result. */
    private static void call(Request request, final Result result) {
        // enqueue runs on OkHttp's dispatcher threads, so Result runs off the main thread, and
        // ApiCallBack's executor decides where the caller hears back.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (result != null) {
                    // A network failure becomes code -1 with the exception's message, which
                    // becomes "null" when it has none.
                    result.onResult(-1, String.valueOf(e.getMessage()), null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and the response closed before parsing, so the
                // connection is released even when result is null or parsing fails.
                String text = response.body().string();
                response.close();
                if (result == null) {
                    return;
                }
                JsonObject json;
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    // A body that is not a JSON object is reported as -1 with the HTTP status, so
                    // an HTML error page with status 502 gives "HTTP 502".
                    result.onResult(-1, "HTTP " + response.code(), null);
                    return;
                }
                JsonElement message = json.get("message");
                // A missing returnCode counts as -1, a missing or null message as "", and data can
                // be null or any JSON element.
                result.onResult(json.has("returnCode") ? json.get("returnCode").getAsInt() : -1,
                        message == null || message.isJsonNull() ? "" : message.getAsString(), json.get("data"));
            }
        });
    }
}
