/*
 * Runs the email-based account operations against the UMS service: sending verification codes for
 * binding, registration and password reset, changing or resetting an email password, checking
 * whether an email is bound, and creating or logging in to an email account. Every request method
 * follows one path: it fills a parameter map, builds a request with a URL from
 * IGGServiceURLBuilderManager and an anonymous finish listener, then hands the request to a new
 * IGGServiceCall. Later, that listener turns a transport error, a nonzero server code or a JSON
 * failure into an IGGException for the caller's callback. Credentials are copied from a compat
 * proxy and refreshed by init or setCompatProxy, and resend flags persist per instance. Successful
 * logins replace the static IGGSession.currentSession, and the last email is kept in LocalStorage.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountEmailAuthentication {

    /**
     * Log tag shared by every request callback and warning in this class, so all raw responses and
     * missing-listener warnings appear under one tag.
     */
    private static final String TAG = "VerficationCodeSender";

    /**
     * Supplies the access key, secret key and game ID. It must stay declared above the three
     * fields that follow, because Java runs field initializers in textual order and those
     * initializers call methods on this field; declared lower, it would still be null when they
     * run.
     */
    private IGGEmailVerficationCodeSenderCompatProxy proxy = new IGGEmailVerficationCodeSenderCompatDefaultProxy();

    /**
     * Snapshot of the proxy's secret key, taken at construction and taken again whenever init or
     * setCompatProxy runs.
     */
    private String privatekey = proxy.getSecretKey();

    /**
     * Sent as the access_token parameter by sendVerificationCodeForBinding and
     * modifyEmailPassword. Both call init first, so the value reflects the proxy at request time
     * rather than at construction.
     */
    private String accessKey = proxy.getAccesskey();

    /**
     * Game ID snapshot from the proxy, refreshed together with the two keys.
     */
    private String gameId = proxy.getGameId();

    /**
     * Per-flow resend flags. Each starts false, so the first request of a flow sends resend=0. The
     * callback sets the flag to true only after a fully parsed success, and every later request of
     * that flow on this instance then sends resend=1. Nothing in this class sets a flag back to
     * false, and the three flows never share a flag.
     */
    private boolean isBindingResend = false;
    private boolean isRegisterResend = false;
    private boolean isResetResend = false;

    /**
     * Backing store for the history email, opened once per instance in the constructor.
     */
    private LocalStorage localStorage;
    /**
     * Name handed to LocalStorage. It is a constant, so every instance opens storage under the
     * same name.
     */
    private static final String PERSISTENCE_FILE_NAME = "igg_email_verficationcode_history";
    /**
     * Key under which getHistoryEmail and setHistoryEmail read and write the saved address.
     */
    private static final String EMAIL = "email";

    public IGGAccountEmailAuthentication(Context context) {
        super();
        // The Context is used only here, to open local storage. The network requests below take
        // the application from IGGSDKFundamental instead.
        localStorage = new LocalStorage(context, PERSISTENCE_FILE_NAME);
    }

    /**
     * 邮箱候选项的状态
     */
    public enum IGGCandidateState {
        AVALIABLE,
        AVALIABLE_BOUND_IN_OTHER_GAME,
        UNAVAIABLE,
    }

    /**
     * 校验邮箱是否可用的回调
     */
    public interface IGGCheckEmailAvailableListener {
        /**
         * @param err 错误信息
         * @param state 校验结果
         * @param iggid IGG ID
         */
        void onChecked(IGGException err, IGGCandidateState state, String iggid);
    }

    /**
     * 登录邮箱的回调
     */
    public interface IGGLoginEmailAccountListener {
        /**
         * @param err 错误信息
         * @param session 新的会话
         */
        void onLogin(IGGException err, IGGSession session);
    }

    /**
     * 邮箱验证码的场景
     */
    public enum IGGEmailVerficationCodeSceneType {
        /**
         * Each scene carries a fixed lowercase text returned by getTypeName: BIND gives "bind" and
         * SWITCH gives "switch".
         */
        BIND("bind"),
        SWITCH("switch");

        /**
         * Assigned only by the enum constructor, so each constant's text never changes.
         */
        private String typeName;

        IGGEmailVerficationCodeSceneType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * イニシャライズ
     */
    public void init() {
        // Copies all three values again from whichever proxy is current, so a proxy whose values
        // change after construction is picked up before a request that reads them.
        privatekey = proxy.getSecretKey();

        accessKey = proxy.getAccesskey();

        gameId = proxy.getGameId();
    }

    /**
     * 用户绑定邮箱时发送验证码
     * 
     * @param email 绑定的邮箱
     * @param listener
     */
    public void sendVerificationCodeForBinding(String email, final IGGEmailVerficationCodeSenderListener listener) {

        // The access token must be current, so the values are refreshed first; without this, the
        // access key captured when the object was built would be sent.
        init();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", accessKey);
        parameters.put("email", email);
        // The first call sends resend=0. After one successful send the callback flips the flag, so
        // a second call for any email sends resend=1.
        parameters.put("resend", isBindingResend ? "1" : "0");

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        // A GET on the UMS rule with no extra headers. Every outcome reaches the caller only
        // through the finish listener given here.
        builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                IGGRuleType.UMS, "/client/verification_code/email_binding")).heads(null).parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/email_binding)rawResponse:" + rawResponse);
                        // With no listener, the response is only logged. The resend flag is not
                        // set either, because this return comes before the success path.
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }

                        // Transport-level failure: the error is mapped through the binding code
                        // table with a default code, and the body is not parsed.
                        if (err.isOccurred()) {// 出错返回
                            listener.onSend(
                                    IGGException.createException(err, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP,
                                            "112401"), null);
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            // Codes 0 and 81211 both continue to the success path. Any other
                            // server code becomes a wrapper exception whose underlying exception
                            // carries the code as text. For example, code 910 first posts the
                            // session-expired notification and then reports underlying "910" with
                            // a null result.
                            if (code != 0 && code != 81211) {
                                notifySessionExpiredIfNeed(code);
                                errorCode = "" + code;
                                listener.onSend(IGGException.exception("112404",
                                        "20").underlyingException(IGGException.exception(errorCode)), null);
                                return;
                            }

                            // getJSONObject throws when data is absent, so a success code without
                            // a data object ends in the JSONException branch rather than in a
                            // result with zero countdown.
                            JSONObject data = root.getJSONObject("data");
                            // countdown defaults to 0 when data lacks the field, so a successful
                            // callback always gets a result with a number.
                            int countdown = 0;
                            if (data.has("countdown")) {
                                countdown = data.getInt("countdown");
                            }

                            IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                            result.setCountdown(countdown);

                            // 重发标志成功
                            isBindingResend = true;

                            listener.onSend(IGGException.noneException(), result);
                        } catch (JSONException e) {
                            // Any missing or mistyped field lands here, including a non-integer
                            // code. The caller gets a wrapper exception with underlying "5001" and
                            // a null result, and the resend flag stays as it was.
                            LogUtils.e(TAG, "", e);
                            listener.onSend(IGGException.exception("112405",
                                    "10").underlyingException(IGGException.exception("5001")), null);
                            return;
                        }

                    }
                });

        // The call uses the SDK-wide application, game ID and secret key from IGGSDKFundamental,
        // not the proxy snapshots, and sends through the legacy CGI request type.
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 用户创建邮箱时发送验证码
     * 
     * @param email
     *            注册邮箱
     * @param listener
     */
    public void sendVerificationCodeForCreating(String email, final IGGEmailVerficationCodeSenderListener listener) {

        // Unlike binding, this method neither calls init nor sends access_token; the request
        // carries only the email and the registration resend flag.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);
        parameters.put("resend", isRegisterResend ? "1" : "0");

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/verification_code/email_registration")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/email_registration)rawResponse:" + rawResponse);
                        // The missing-listener check comes before any parsing, so without a
                        // listener isRegisterResend never becomes true.
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }

                        // Transport failures use the creating code table with its own default
                        // code, separate from the binding table.
                        if (err.isOccurred()) {// 出错返回
                            listener.onSend(IGGException.createException(err, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP,
                                    "112501"), null);
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            // Here 0 and 80211 pass as success. Unlike the binding flow, other
                            // codes are reported without the session-expired check.
                            if (code != 0 && code != 80211) {
                                errorCode = "" + code;
                                listener.onSend(IGGException.exception("112504",
                                        "20").underlyingException(IGGException.exception(errorCode)), null);
                                return;
                            }

                            // As in binding, a missing data object throws and goes to the
                            // parse-error branch.
                            JSONObject data = root.getJSONObject("data");
                            int countdown = 0;
                            if (data.has("countdown")) {
                                countdown = data.getInt("countdown");
                            }

                            IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                            result.setCountdown(countdown);

                            // 重发标志成功
                            isRegisterResend = true;

                            listener.onSend(IGGException.noneException(), result);
                        } catch (JSONException e) {
                            // Parse failures report underlying "5001" with a null result and leave
                            // isRegisterResend unchanged.
                            LogUtils.e(TAG, "", e);
                            listener.onSend(IGGException.exception("112505",
                                    "10").underlyingException(IGGException.exception("5001")), null);
                            return;
                        }

                    }
                });

        // Dispatched the same way as the binding request, with SDK-wide credentials and the legacy
        // request type.
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 用户使用邮箱重置密码时发送验证码
     *
     * @param email
     *            注册邮箱
     * @param listener
     */
    public void sendVerificationCodeForReset(String email, final IGGEmailVerficationCodeSenderListener listener) {

        // Follows the registration flow but uses its own isResetResend flag, so a successful
        // registration send does not make the first reset request a resend.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);
        parameters.put("resend", isResetResend ? "1" : "0");

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/verification_code/email_password_reset")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/email_password_reset)rawResponse:" + rawResponse);
                        // Without a listener, the request still goes out, but isResetResend is
                        // never set.
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }

                        if (err.isOccurred()) {// 出错返回
                            listener.onSend(IGGException.createException(err, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP,
                                    "112501"), null);
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            // Codes 0 and 80211 continue; the flag flips only after the data
                            // object and countdown have been read.
                            if (code != 0 && code != 80211) {
                                errorCode = "" + code;
                                listener.onSend(IGGException.exception("112504",
                                        "20").underlyingException(IGGException.exception(errorCode)), null);
                                return;
                            }

                            // Reading data can throw, which sends the caller the parse-error path
                            // instead of a zero countdown.
                            JSONObject data = root.getJSONObject("data");
                            int countdown = 0;
                            if (data.has("countdown")) {
                                countdown = data.getInt("countdown");
                            }

                            IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                            result.setCountdown(countdown);

                            // 重发标志成功
                            isResetResend = true;

                            listener.onSend(IGGException.noneException(), result);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onSend(IGGException.exception("112505",
                                    "10").underlyingException(IGGException.exception("5001")), null);
                            return;
                        }

                    }
                });

        // Dispatched with the SDK-wide credentials, not the proxy snapshots.
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 使用当前登录的IGG ID以已绑定的邮箱为用户名，使用旧密码修改密码
     * 
     * @param currentPassword
     *            当前密码，发送前会做MD5哈希
     * @param newpassword
     *            新密码
     * @param listener
     *            修改密码的回调
     */
    public void modifyEmailPassword(String currentPassword, String newpassword, final IGGEmailPasswordModifyListener listener) {

        // The request carries the session's access token, so the proxy values are refreshed before
        // it is read.
        init();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", accessKey);

        MD5 md5 = new MD5();
        // getMD5ofStr turns the current password into its hash string before it goes into the map.
        parameters.put("current_password", md5.getMD5ofStr(currentPassword));
        parameters.put("password", newpassword);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        // POST to the modify endpoint, unlike the verification-code requests, which all use GET.
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/email/modify_password")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        LogUtils.i(TAG, "(email/modify_password)rawResponse:" + rawResponse);
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGEmailPasswordModifyListener!");
                            return;
                        }

                        if (err.isOccurred()) {// 出错返回
                            listener.onResult(
                                    IGGException.createException(err, IGGErrorCodeMaps.MODIFY_EMAIL_PASSWORD_CODE_MAP, "113001"));
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            // Every nonzero code is a failure here; there is no second accepted
                            // code as in the send flows. A session-expired code also posts the
                            // notification before the callback.
                            if (code != 0) {
                                notifySessionExpiredIfNeed(code);
                                errorCode = "" + code;
                                listener.onResult(IGGException.exception("113004", "20")
                                        .underlyingException(IGGException.exception(errorCode)));
                                return;
                            }
                            // Success carries no data; the callback receives only the none
                            // exception.
                            listener.onResult(IGGException.noneException());
                        } catch (JSONException e) {
                            // Any parse failure, such as a missing error object, reports
                            // underlying "5001".
                            LogUtils.e(TAG, "", e);
                            listener.onResult(IGGException.exception("113005", "10")
                                    .underlyingException(IGGException.exception("5001")));
                            return;
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * 指定使用一个作为用户名的邮箱，通过验证码重置该邮箱的密码
     * 
     * @param email
     *            重置密码的邮箱用户名
     * @param newpassword
     *            新密码
     * @param verificationcode
     *            校验码，由IGG服务器发送
     * @param listener
     *            重置密码的回调
     */
    public void resetEmailPassword(String email, String newpassword, String verificationcode, final IGGEmailPasswordResetListener listener) {

        // No init and no access token: the email, the new password and the emailed verification
        // code are the only parameters.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);
        parameters.put("password", newpassword);
        parameters.put("verification_code", verificationcode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/email/reset_password")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        LogUtils.i(TAG, "(email/reset_password)rawResponse:" + rawResponse);
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGEmailPasswordResetListener!");
                            return;
                        }

                        // Transport failures are mapped through the reset-password code table.
                        if (err.isOccurred()) {// 出错返回
                            listener.onResult(
                                    IGGException.createException(err, IGGErrorCodeMaps.RESET_EMAIL_PASSWORD_CODE_MAP, "113101"));
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            // Any nonzero code is reported as underlying text. Unlike
                            // modifyEmailPassword, there is no session-expired check.
                            if (code != 0) {
                                errorCode = "" + code;
                                listener.onResult(IGGException.exception("113104", "20")
                                        .underlyingException(IGGException.exception(errorCode)));
                                return;
                            }
                            // Success carries no data, so only the error object is read.
                            listener.onResult(IGGException.noneException());
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onResult(IGGException.exception("113105", "10")
                                    .underlyingException(IGGException.exception("5001")));
                            return;
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * 获取邮箱是否已经被绑定
     * @param email 用于查询的邮箱
     * @param listener 查询结果回调
     */
    public void checkEmailHasBind(String email, final IGGLogin.IGGCheckAccountBindStateListener listener) {

        // The email is the only parameter, and no session is needed.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/email/binding")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        LogUtils.i(TAG, "(email/binding)rawResponse:" + rawResponse);
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        // Every failure path passes a null IGG ID and false for both flags, so
                        // callers must check the exception before trusting the flags.
                        if (err.isOccurred()) {// 出错返回
                            listener.onComplete(
                                    IGGException.createException(err, IGGErrorCodeMaps.CHECK_EMAIL_BIND_STATE_CODE_MAP, "110301"),
                                    null, false, false);
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            if (code != 0) {
                                errorCode = "" + code;
                                listener.onComplete(IGGException.exception("110304", "20")
                                        .underlyingException(IGGException.exception(errorCode)), null, false, false);
                                return;
                            }

                            // Both fields are required. A response missing iggid or is_assigned
                            // goes to the parse-error branch rather than being treated as unbound.
                            JSONObject data = root.getJSONObject("data");
                            long iggid = data.getLong("iggid");
                            long isAssigned = data.getLong("is_assigned");
                            // Bound means a nonzero iggid. For example, iggid 0 with is_assigned 1
                            // reports "0", false and true, while iggid 12345 with is_assigned 0
                            // reports "12345", true and false.
                            listener.onComplete(IGGException.noneException(), ""+iggid, iggid != 0, isAssigned != 0);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(IGGException.exception("110305", "10")
                                    .underlyingException(IGGException.exception("5001")), null, false, false);
                            return;
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * @param email
     * @param password
     * @param verificationCode
     * @param listener
     */
    public void createAndLoginWithNewEmail(String email, String password, String verificationCode, final IGGLoginListener listener) {

        // Sends email, password and verification code, with no access token and no init call.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);
        parameters.put("password", password);
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/member/new_email")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        // 响应中含有access_token，不输出原始内容
                        LogUtils.i(TAG, "(member/new_email)response received");
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // Transport failures map through the new-email creation table, and the
                        // session is left untouched.
                        if (err.isOccurred()) {// 出错返回
                            listener.onLoginFinished(IGGException.createException(err, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP,
                                    "110701"), null);
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            // A server error leaves IGGSession.currentSession as it was; only a
                            // fully parsed response replaces it.
                            if (code != 0) {
                                errorCode = "" + code;
                                listener.onLoginFinished(IGGException.exception("110704",
                                        "20").underlyingException(IGGException.exception(errorCode)), null);
                                return;
                            }


                            // The new session is stored in the static IGGSession.currentSession
                            // before the callback, so other code sees the login even if the
                            // listener ignores its argument. If createSessionFromJson throws
                            // JSONException, the previous session remains.
                            IGGSession.currentSession = createSessionFromJson(root);
                            listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(IGGException.exception("110705",
                                    "10").underlyingException(IGGException.exception("5001")), null);
                            return;
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 创建一个基于邮箱的用户名和密码的账号，并且自动登录
     * @param email
     * @param password
     * @param listener
     */
    public void createAndLoginWithEmail(String email, String password, final IGGLoginListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);
        // The password goes out as its MD5 hash string.
        MD5 md5 = new MD5();
        parameters.put("password", md5.getMD5ofStr(password));

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/member/email")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        // 响应中含有access_token，不输出原始内容
                        LogUtils.i(TAG, "(member/email)response received");
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // Transport failures map through the email creation table with its own
                        // default code.
                        if (err.isOccurred()) {// 出错返回
                            listener.onLoginFinished(IGGException.createException(err, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP,
                                    "110801"), null);
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            if (code != 0) {
                                errorCode = "" + code;
                                listener.onLoginFinished(IGGException.exception("110804",
                                        "20").underlyingException(IGGException.exception(errorCode)), null);
                                return;
                            }


                            // Same session handling as createAndLoginWithNewEmail: the session is
                            // assigned before the callback and kept unchanged on parse failure.
                            IGGSession.currentSession = createSessionFromJson(root);
                            listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(IGGException.exception("110805",
                                    "10").underlyingException(IGGException.exception("5001")), null);
                            return;
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 使用邮箱作为用户名登录账号
     * @param email
     * @param password
     * @param listener
     */
    public void loginWithEmail(String email, String password, final IGGLoginListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        
        parameters.put("email", email);
        MD5 md5 = new MD5();
        // Like createAndLoginWithEmail, the password is sent as its MD5 hash string.
        parameters.put("password", md5.getMD5ofStr(password));
        
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        // Login goes to the access_token endpoint. A successful response is parsed by the same
        // createSessionFromJson as the two create flows, so all three depend on the same data
        // layout.
        builder.serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/access_token/email")).heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException err, String rawResponse) {
                        // 响应中含有access_token，不输出原始内容
                        LogUtils.i(TAG, "(access_token/email)response received");
                        if (null == listener) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        if (err.isOccurred()) {// 出错返回
                            listener.onLoginFinished(IGGException.createException(err, IGGErrorCodeMaps.EMAIL_LOGIN_CODE_MAP,
                                    "111001"), null);
                            return;
                        }
                        // 解析json
                        String errorCode;// 错误码
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            JSONObject error = root.getJSONObject("error");
                            int code = error.getInt("code");
                            // On a nonzero code the current session and the user profile are both
                            // left as they were.
                            if (code != 0) {
                                errorCode = "" + code;
                                listener.onLoginFinished(IGGException.exception("111004", "20")
                                        .underlyingException(IGGException.exception(errorCode)), null);
                                return;
                            }


                            IGGSession.currentSession = createSessionFromJson(root);
                            listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // A response that parses but lacks any token field also ends here,
                            // because createSessionFromJson throws JSONException.
                            listener.onLoginFinished(IGGException.exception("111005", "10")
                                    .underlyingException(IGGException.exception("5001")), null);
                            return;
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental
                .sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }
    
    /**
     * Reads iggid, access_token and token_info with its type, lifecycle and key from the data
     * object. Any missing field throws JSONException back into the caller's parse-error branch.
     */
    private IGGSession createSessionFromJson(JSONObject resultJson) throws JSONException {
        JSONObject jsonData = resultJson.getJSONObject("data");
        String iggId = jsonData.getString("iggid");
        String accessToken = jsonData.getString("access_token");
        JSONObject tokenInfo = jsonData.getJSONObject("token_info");
        String tokenType = tokenInfo.getString("type");

        // lifecycle is taken as seconds. For example, lifecycle 3600 read at 1,000,000 ms gives
        // expireTime 1,000,000 + 3,600,000 = 4,600,000 ms, which is passed on as the text
        // "4600000".
        long lifecycle = tokenInfo.getLong("lifecycle");
        long currentSystemTime = System.currentTimeMillis();
        long expireTime = currentSystemTime + lifecycle * 1000;
        // All token fields are read before the profile is touched, so a malformed response throws
        // without clearing the old IGG ID or binding profiles.
        String key = tokenInfo.getString("key");

        // session有变化时自动清空原IGG ID的信息
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);
        // The login type is looked up from the token's type text. The expiry goes in as decimal
        // text, and the token key is the last argument.
        return IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(tokenType), iggId, accessToken, true, "" + expireTime, null, key);
    }

    /**
     * <h3>描述</h3> 适配器-注册
     * 
     * @param proxy
     *            适配器
     */
    public void setCompatProxy(IGGEmailVerficationCodeSenderCompatProxy proxy) {
        // The new proxy's values are copied at once, so the snapshots match it even before the
        // next init call.
        this.proxy = proxy;

        this.privatekey = this.proxy.getSecretKey();

        this.accessKey = this.proxy.getAccesskey();

        this.gameId = this.proxy.getGameId();
    }

    /**
     * 返回本地保存的历史邮箱
     * @return 邮箱地址
     */
    public String getHistoryEmail() {
        // Returns whatever LocalStorage yields for the key; this class adds no default when
        // nothing was saved.
        return localStorage.readString(EMAIL);
    }

    /**
     * 在本地保存历史邮箱
     * @param email 指定默认邮箱
     */
    public void setHistoryEmail(String email) {
        // Nothing in this class calls this after a login, so callers decide when an address
        // becomes the history email.
        localStorage.writeString(EMAIL, email);
    }

    /**
     * 会话过期时向应用发送通知
     * @param code 错误码
     */
    private void notifySessionExpiredIfNeed(int code) {
        // Only code 910 triggers the notification. Its payload is IGGSession.currentSession, which
        // nothing here clears, so listeners receive the session that was current when the error
        // came back.
        if (code == 910) {
            IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("session_has_been_expired", IGGSession.currentSession));
        }
    }
}
