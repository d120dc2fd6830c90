/*
 * Client wrappers for account endpoints on the UMS service: checking an access token, reading the
 * member record and its bindings, binding a third-party account, email or phone number, and the
 * two-step phone change. Every method follows the same path. It fills a parameter map, asks
 * IGGServiceURLBuilderManager for the URL builder of its path, adds a finish listener, and passes
 * the built IGGServiceRequest to a new IGGServiceCall with an IGGCGIServiceLegacyRequest. Each
 * listener reads the JSON envelope's error.code and turns the outcome into an IGGException plus
 * result values. On every nonzero server code except the third-party conflict,
 * notifySessionExpiredIfNeed runs before the caller's listener.
 */
package com.syvitia.sdk.account.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every request reads the application, game id and secret key from the
 * IGGSDKFundamental singleton when it is sent, so calls can run in any order and overlap without
 * sharing data.
 */
public class AccountService {

    private static final String TAG = "AccountService";

    //////////////////////////////////////////////////////////////////////////Client///////////////////////////////////////////////////////////////////////////////////
    /**
     *  接口：[/client/access_token]
     *
     * @param accessToken
     * @param listener
     */
    public void requestVerifyAccessKey(final String accessToken, final VerifyAccessKeyListener listener) {
        // The token goes in unchecked; the endpoint returns no local error for an empty or null
        // token, so any such problem comes back through the listener.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", accessToken);

        // IGGRuleType.UMS with the endpoint path selects the URL builder; no extra headers are set
        // and the request uses GET.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, final String data) {
                        // Logging comes before the listener check, so the raw body is logged even
                        // when nobody will receive the result.
                        LogUtils.i(TAG, "(access_token)rawResponse:" + data);

                        // A null listener does not stop the request; its response is only logged
                        // and then dropped.
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGVerifyAccessKeyListener!");
                            return;
                        }

                        // A transport or service-layer failure never reaches JSON parsing; the
                        // exception is converted through REQUEST_VERIFY_ACCESS_KEY_CODE_MAP
                        // together with the fixed code 111901, and the listener gets false and no
                        // user data.
                        if (exception.isOccurred()) {
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, "111901"), false, null);
                            return;
                        } else {
                            try {
                                // The body must be an object of the form
                                // {"error":{"code":n},"data":{...}}; a missing error object or a
                                // non-integer code throws JSONException and ends in the 111905
                                // branch.
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                // Only code 0 counts as success; the data object is serialized
                                // back to a string and passed with true, so the caller parses the
                                // user record itself.
                                if (errorCode == 0) {
                                    JSONObject respData = json.getJSONObject("data");
                                    String strUser = respData.toString();
                                    listener.onComplete(IGGException.noneException(), true, strUser);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // The server code is kept as the underlying exception's text;
                                    // for example, a body with error.code 910 first posts the
                                    // session-expired notification, then delivers 111904 / "20"
                                    // wrapping "910" with false and null.
                                    IGGException exp = IGGException.exception("111904", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp, false, null);
                                    return;
                                }

                            } catch (JSONException e) {
                                // Malformed JSON, or a code-0 body without a data object, is
                                // reported as 111905 / "10" wrapping "5001" instead of being
                                // thrown out of the callback.
                                LogUtils.e(TAG, "", e);
                                IGGException exp = IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001"));
                                listener.onComplete(exp, false, null);
                                return;
                            }
                        }
                    }
                });

        // A fresh IGGServiceCall is built for each request; the finish listener above is called
        // once the legacy request completes.
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }


    /**
     *  接口：[/client/member]
     *
     * @param accessToken
     * @param listener
     */
    public void requestAccountInfo(String accessToken, final AccountInfoListener listener) {
        // Same GET pattern as requestVerifyAccessKey, aimed at the member record instead of the
        // token check.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", accessToken);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, final String data) {
                        LogUtils.i(TAG, "(member)rawResponse:" + data);

                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGAccountInfoListener!");
                            return;
                        }

                        // Transport failures map through REQUEST_ACCOUNT_INFO_CODE_MAP with
                        // 112101; this listener has no success flag, so a null user string is the
                        // failure signal.
                        if (exception.isOccurred()) {
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101"), null);
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                // On code 0 the whole data object is handed over as a JSON string;
                                // a missing or non-object data value falls into the 112105 parse
                                // branch.
                                if (errorCode == 0) {
                                    JSONObject respData = json.getJSONObject("data");
                                    String strUser = respData.toString();
                                    listener.onComplete(IGGException.noneException(), strUser);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // Server-side failures become 112104 / "20" wrapping the
                                    // server code, after the code 910 check has run.
                                    IGGException exp = IGGException.exception("112104", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp, null);
                                    return;
                                }

                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Parse failures become 112105 / "10" wrapping "5001", with a null
                                // account string.
                                IGGException exp = IGGException.exception("112105", "10").underlyingException(IGGException.exception("5001"));
                                listener.onComplete(exp, null);
                                return;
                            }
                        }
                    }
                });

        // Dispatch is the same as in the other methods: application, game id and secret key are
        // read at send time.
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     *  接口：[/client/member/binding]
     *
     * @param accessToken  required
     * @param type  optional, not sent when empty
     * @param listener
     */
    public void requestBindingProfile(String accessToken, String type, final CheckBoundResultListener listener) {
        // The access token is always sent, even when null or empty.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken);
        // TextUtils.isEmpty treats both null and "" as empty, so the type filter is left out
        // entirely in those cases rather than sent blank.
        if (!TextUtils.isEmpty(type)) {
            parameters.put("type", type);
        }

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/binding"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, final String data) {
                        LogUtils.i(TAG, "(member/binding)rawResponse:" + data);

                        if (listener == null) {
                            LogUtils.w(TAG, "unset CheckBoundResultListener!");
                            return;
                        }

                        // Transport failures map through REQUEST_BINDING_PROFILE_CODE_MAP with
                        // 111501 and deliver a null list.
                        if (exception.isOccurred()) {
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP, "111501"), null);
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                if (errorCode == 0) {
                                    // The list is built before looking at data, so a success with
                                    // a missing or JSON-null data value still delivers a list with
                                    // no entries.
                                    List<String> accountProfiles = new ArrayList<>();
                                    // isNull is true both for an absent key and for an explicit
                                    // JSON null; any other non-array value makes getJSONArray
                                    // throw and goes to the 111505 branch.
                                    if (!json.isNull("data")) {
                                        JSONArray respData = json.getJSONArray("data");
                                        int len = respData.length();
                                        // Each array element must be an object; for example, data
                                        // [{"a":1},{"b":2}] yields two strings, "{\"a\":1}" and
                                        // "{\"b\":2}", in server order, while a non-object element
                                        // throws and drops the whole list.
                                        for (int i = 0; i < len; i++) {
                                            JSONObject item = respData.getJSONObject(i);
                                            String profileStr = item.toString();
                                            accountProfiles.add(profileStr);
                                        }
                                    }
                                    // accountProfiles is an empty list rather than null when there is no data

                                    listener.onComplete(IGGException.noneException(), accountProfiles);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // Server errors deliver 111504 / "20" with a null list, so
                                    // callers must tell failure apart from success by the
                                    // exception, not by an empty list.
                                    IGGException exp = IGGException.exception("111504", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp, null);
                                    return;
                                }

                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Parse failures deliver 111505 / "10" wrapping "5001" and a null
                                // list.
                                IGGException exp = IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001"));
                                listener.onComplete(exp, null);
                                return;
                            }
                        }
                    }
                });
        // Sent the same way as the other GET requests; only the URL path and parameters differ.
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     *  函数说明：绑定第三方账号
     *  接口：[/client/binding/platform]
     *
     * @param accessToken
     * @param platformAuthorizationProfile
     * @param listener
     */
    public void bindToThirdPartyAccount(final String accessToken,
                                        IGGThirdPartyAuthorizationProfile platformAuthorizationProfile,
                                        final BindThirdPartyAccountListener listener) {
        // The profile must be non-null, because toJson and getPlatform are called on it before
        // anything is sent. toJson supplies platform_token and getPlatform supplies type.
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken);
        parameters.put("platform_token", platformAuthorizationProfile.toJson());
        parameters.put("type", platformAuthorizationProfile.getPlatform());

        // Unlike the three read methods above, this one uses POST, which is also the method for
        // every binding and phone-change call below.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String data) {
                        LogUtils.i(TAG, "(binding/platform)rawResponse:" + data);

                        if (listener == null) {
                            LogUtils.w(TAG, "unset BindResultListener!");
                            return;
                        }

                        // Transport failures map through BIND_THIRDPARTY_ACCOUNT_CODE_MAP with
                        // 111406; the bound-id argument is "" here, not null.
                        if (exception.isOccurred()) {
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "111406"), "", null);
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                // On success IGGUserBindingProfile.create receives the whole
                                // response object, not its data field, and the bound-id argument
                                // is null.
                                if (errorCode == 0) {
                                    IGGUserBindingProfile bindingProfile = IGGUserBindingProfile.create(json);
                                    listener.onComplete(IGGException.noneException(), null, bindingProfile);
                                } else if (errorCode == 12204) {
                                    // the third-party account is already bound to another IGG ID
                                    JSONObject respData = json.getJSONObject("data");
                                    // Only for server code 12204 is data.bound_iggid read and
                                    // passed to the listener; this branch skips
                                    // notifySessionExpiredIfNeed, and a missing data object or
                                    // bound_iggid key turns it into the 111410 parse failure.
                                    String boundIGGId = respData.getString("bound_iggid");
                                    IGGException exp = IGGException.exception("111411", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp, boundIGGId, null);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // All other server codes, including 910 after its
                                    // notification, deliver 111409 / "20" with an empty bound id
                                    // and no profile.
                                    IGGException exp = IGGException.exception("111409", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp, "", null);
                                    return;
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Parse failures, and create throwing JSONException, deliver
                                // 111410 / "10" wrapping "5001".
                                IGGException exp = IGGException.exception("111410", "10").underlyingException(IGGException.exception("5001"));
                                listener.onComplete(exp, "", null);
                                return;
                            }
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     *  函数说明：绑定电子邮箱
     *  接口：[/client/email/binding]
     *
     * @param accessToken
     * @param email
     * @param rawPassword
     * @param listener
     */
    public void bindToEmail(String accessToken, String email, String rawPassword,
                            final BindEmailListener listener) {
        // Binds an email with a password and no verification code, using the access token to name
        // the account.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", accessToken);
        parameters.put("email", email);
        MD5 md5 = new MD5();
        // The password is run through MD5.getMD5ofStr, and that result is sent in place of
        // rawPassword, which never goes into the parameters.
        String md5Password = md5.getMD5ofStr(rawPassword);
        parameters.put("password", md5Password);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, final String data) {
                        LogUtils.i(TAG, "(email/binding)rawResponse:" + data);

                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGBindEmailListener!");
                            return;
                        }

                        if (exception.isOccurred()) {
                            // Transport failures map through EMAIL_BIND_WITH_PASSWORD_CODE_MAP
                            // with 111605 and report false with a null email.
                            listener.onBind(IGGException.createException(exception, IGGErrorCodeMaps.EMAIL_BIND_WITH_PASSWORD_CODE_MAP, "111605"), false, null);
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                if (errorCode == 0) {
                                    JSONObject respData = json.getJSONObject("data");
                                    // Success requires data.bound_email; if it is missing, the
                                    // JSONException sends the call to 111609 even though the
                                    // server reported code 0.
                                    String boundEmail = respData.getString("bound_email");
                                    listener.onBind(IGGException.noneException(), true, boundEmail);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // Server errors deliver 111608 / "20" wrapping the code, after
                                    // the 910 check.
                                    IGGException exp = IGGException.exception("111608", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onBind(exp, false, null);
                                    return;
                                }

                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Parse failures deliver 111609 / "10" wrapping "5001".
                                IGGException exp = IGGException.exception("111609", "10").underlyingException(IGGException.exception("5001"));
                                listener.onBind(exp, false, null);
                                return;
                            }
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }


    /**
     *  函数说明：绑定电子邮箱(需要验证码)
     *  接口：[/client/email/new]
     *
     * @param accessToken
     * @param email
     * @param rawPassword
     * @param verificationCode
     * @param listener
     */
    public void bindToEmail(String accessToken, String email, String rawPassword, String verificationCode,
                            final BindEmailListener listener) {
        // The overload with a verification code targets /client/email/new and shares
        // BindEmailListener with the password-only version.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken);
        parameters.put("email", email);
        // Here the password parameter is the rawPassword argument exactly as passed in; no MD5
        // step is applied, unlike the three-argument overload.
        parameters.put("password", rawPassword);
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/new"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String data) {
                        LogUtils.i(TAG, "(email/new)rawResponse:" + data);

                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGBindEmailListener!");
                            return;
                        }

                        if (exception.isOccurred()) {
                            // Transport failures use a separate code map,
                            // EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP, with 111610.
                            listener.onBind(IGGException.createException(exception, IGGErrorCodeMaps.EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP, "111610"), false, null);
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                if (errorCode == 0) {
                                    // As in the other bindToEmail, success requires
                                    // data.bound_email, and the bound address comes from the
                                    // server rather than from the email argument.
                                    JSONObject respData = json.getJSONObject("data");
                                    String boundEmail = respData.getString("bound_email");
                                    listener.onBind(IGGException.noneException(), true, boundEmail);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // Server errors deliver 111613 / "20" wrapping the server
                                    // code.
                                    IGGException exp = IGGException.exception("111613", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onBind(exp, false, null);
                                    return;
                                }

                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Parse failures deliver 111614 / "10" wrapping "5001".
                                IGGException exp = IGGException.exception("111614", "10").underlyingException(IGGException.exception("5001"));
                                listener.onBind(exp, false, null);
                                return;
                            }
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     *  For internal use
     *  函数说明：绑定手机号
     *  接口：[/client/phone_no/binding]
     *
     * @param accessToken
     * @param phoneNo
     * @param verificationCode
     * @param listener
     */
    private void bindToMobilePhoneNumber(String accessToken, String phoneNo, String verificationCode,
                                         final IGGBindMobilePhoneNumberListener listener) {
        // Sends the phone number and its verification code together in one POST; the code must
        // already have been obtained by some other means.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken);
        parameters.put("phone_no", phoneNo);
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/binding"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, final String data) {
                        LogUtils.i(TAG, "(phone_no/binding)rawResponse:" + data);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset BindResultListener!");
                            return;
                        }

                        if (exception.isOccurred()) {
                            // Failures in this method always pass "" as the phone number, never
                            // null; the transport case maps through
                            // BIND_MOBILE_PHONENUMBER_CODE_MAP with 111401.
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.BIND_MOBILE_PHONENUMBER_CODE_MAP, "111401"), "");
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                if (errorCode == 0) {
                                    JSONObject respData = json.getJSONObject("data");
                                    // The phone number reported on success is data.bound_phone_no
                                    // from the server; if it is missing, the JSONException turns
                                    // this into 111405.
                                    String boundPhoneNo = respData.getString("bound_phone_no");
                                    listener.onComplete(IGGException.noneException(), boundPhoneNo);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // Server errors deliver 111404 / "20" with an empty phone
                                    // number.
                                    IGGException exp = IGGException.exception("111404", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp, "");
                                    return;
                                }

                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Parse failures deliver 111405 / "10" wrapping "5001".
                                IGGException exp = IGGException.exception("111405", "10").underlyingException(IGGException.exception("5001"));
                                listener.onComplete(exp, "");
                                return;
                            }
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     *  函数说明：修改手机号步骤1：验证当前手机号
     *  接口：[/client/phone_no/changing_current]
     *
     * @param accessToken
     * @param verificationCode
     * @param listener
     */
    private void changePhoneNumStepForCurrent(String accessToken, String verificationCode,
                                              final IGGChangePhoneNumStepForCurrentListener listener) {
        // First half of a phone change: only the token and the code for the current number are
        // sent, and no new number is involved yet.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken);
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_current"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, final String data) {
                        LogUtils.i(TAG, "(phone_no/changing_current)rawResponse:" + data);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGChangePhoneNumStepForCurrentListener!");
                            return;
                        }

                        // Transport failures map through CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP
                        // with 112201; the listener takes only the exception.
                        if (exception.isOccurred()) {
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP, "112201"));
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                // Code 0 is enough for success; any data in the body is ignored,
                                // so this branch cannot hit a parse failure on a missing data
                                // field.
                                if (errorCode == 0) {
                                    listener.onComplete(IGGException.noneException());
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // Server errors deliver 112204 / "20"; malformed bodies below
                                    // deliver 112205 / "10".
                                    IGGException exp = IGGException.exception("112204", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp);
                                    return;
                                }

                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                IGGException exp = IGGException.exception("112205", "10").underlyingException(IGGException.exception("5001"));
                                listener.onComplete(exp);
                                return;
                            }
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     *  函数说明：修改手机号步骤2：确认新的手机号
     *  接口：[/client/phone_no/changing_confirm]
     *
     * @param accessToken
     * @param phoneNo
     * @param verificationCode
     * @param listener
     */
    private void changePhoneNumStepForConfirm(String accessToken, String phoneNo, String verificationCode,
                                              final IGGChangePhoneNumStepForConfirmListener listener) {
        // Second half of a phone change: sends the new number and its code; the server decides
        // whether step one came first, since nothing here checks it.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken);
        parameters.put("phone_no", phoneNo);
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_confirm"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, final String data) {
                        LogUtils.i(TAG, "(phone_no/changing_confirm)rawResponse:" + data);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGChangePhoneNumStepForConfirmListener!");
                            return;
                        }

                        if (exception.isOccurred()) {
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP, "112301"), null);
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONObject respError = json.getJSONObject("error");
                                int errorCode = respError.getInt("code");
                                if (errorCode == 0) {
                                    // On success the data object is passed on as a JSON string;
                                    // its content is not read here.
                                    JSONObject respData = json.getJSONObject("data");
                                    String strResult = respData.toString();
                                    listener.onComplete(IGGException.noneException(), strResult);
                                    return;
                                } else {
                                    // error handle
                                    notifySessionExpiredIfNeed(errorCode);
                                    // Server errors deliver 112304 / "20" with a null result;
                                    // transport failures above used
                                    // CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP with 112301.
                                    IGGException exp = IGGException.exception("112304", "20").underlyingException(IGGException.exception(errorCode + ""));
                                    listener.onComplete(exp, null);
                                    return;
                                }

                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Parse failures, including a code-0 body without a data object,
                                // deliver 112305 / "10" wrapping "5001".
                                IGGException exp = IGGException.exception("112305", "10").underlyingException(IGGException.exception("5001"));
                                listener.onComplete(exp, null);
                                return;
                            }
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }
    //////////////////////////////////////////////////////////////////////////Notification//////////////////////////////////////////////////////////////////
    private void notifySessionExpiredIfNeed(int errorCode) {
        // Called with every nonzero server code except 12204, always before the caller's listener,
        // so session-expiry observers hear first; every code is logged.
        LogUtils.d("errorCode is " + errorCode);
        // Only 910 triggers anything; every other code is just logged.
        if (errorCode == 910) {
            LogUtils.d("notifySessionExpired");
            // The notification is posted through IGGNotificationCenter under the name
            // "session_has_been_expired", built with IGGSession.currentSession as read at that
            // moment.
            IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("session_has_been_expired", IGGSession.currentSession));
        }
    }
    ////////////////////////////////////////////////////////////////////////Delegate///////////////////////////////////////////////////////////////////////
    private interface IGGBindMobilePhoneNumberListener {
        /**
         * Receives the exception and the bound phone number; the number is "" on any failure.
         */
        void onComplete(IGGException error, String strBoundPhoneNo);
    }

    /**
     * Step-one callback; a result is shown only by whether the exception reports an error.
     */
    private interface IGGChangePhoneNumStepForCurrentListener {
        void onComplete(IGGException error);
    }

    /**
     * Step-two callback; the string is the serialized data object on success and null on failure.
     */
    private interface IGGChangePhoneNumStepForConfirmListener {
        void onComplete(IGGException error, String strTokenInfo);
    }
}
