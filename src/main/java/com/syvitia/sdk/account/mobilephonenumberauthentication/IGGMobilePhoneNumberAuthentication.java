/*
 * Wraps the server calls for phone-number accounts: sending verification codes for login,
 * creation, binding and number changes, checking and changing bindings, and logging in or signing
 * up with a number and code. Each public request method fills a parameter map, builds an
 * IGGServiceRequest with a finish listener and hands it to a new IGGServiceCall, so results reach
 * the caller only through that listener. The four resend flags and lastScenario persist between
 * calls on one instance and decide whether the next code request is marked as a resend. The access
 * key, and for the signed requests the game id and secret key, come from the replaceable proxy,
 * while the service call itself is built from IGGSDKFundamental values. Successful logins also
 * replace IGGSession.currentSession.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证服务
 * Mobile phone number authentication service
 */
public class IGGMobilePhoneNumberAuthentication {
	/**
	 * Log tag for this class's messages; the signing lines in requestVerficationCode log under the
	 * tag IGGService instead.
	 */
	private static final String TAG = "MPNAuthentication";

	/**
	 * Lifetime used by getExpireTime, in seconds: 2592000 is 30 days (2592000 / 86400). The field
	 * is public, static and not final, so any code can change it, and the change affects every
	 * later getExpireTime call.
	 */
	public static int ACCESS_KEY_EXPIRED_IN = 2592000; //Number of seconds from current system time to the expire time

	/**
	 * Each flag starts false and is set to true only after its own send method gets a success
	 * reply, so that flow's next request carries resend=1. isLoginResend is shared by
	 * sendVerificationCodeForLoginAndCreate, sendVerificationCodeForLogin and
	 * requestVerficationCode, and it is the only flag that is ever reset, in
	 * sendVerificationCodeForScenario. The other three stay true for the life of the instance.
	 */
	private boolean isLoginResend = false;
	private boolean isBindingResend = false;
	private boolean isChangeingCurrentResend = false;
	private boolean isChangeingConfirmResend = false;

	/**
	 * Scenario of the last successful requestVerficationCode call. It is null until then, so the
	 * first sendVerificationCodeForScenario call always clears isLoginResend.
	 */
	private IGGMobilePhoneNumberVerificationScenario lastScenario;
	
	/*
	 * Supplies the access key, game id and secret key.
	 * */
	private IGGMobilePhoneNumberAuthenticationCompatProxy proxy = new IGGMobilePhoneNumberAuthenticationDefaultCompatProxy();

	
	/*
	 * Prepare some terms, such as access key. 
	 * */
	public void setProxy(IGGMobilePhoneNumberAuthenticationCompatProxy proxy) {
		// Later requests read the access key, game id and secret key from the new proxy when each
		// request is built. Requests already built keep the strings they copied into their
		// parameter maps.
		this.proxy = proxy;
	}
	
	/*
	 * A model of sending verification code
	 *
	 * 发送手机验证码模型
	 * 
	 * @param phoneNumber mobile phone number 手机登录电话
	 * @param listener SendVerificationCodeListener
	 * */
	public void sendVerificationCodeForLoginAndCreate(String phoneNumber, final SendVerificationCodeListener listener) {
		// Requests a code for the flow that creates a new account. Only phone_no and resend are
		// sent, with no access token, so no session is needed. Example: the first successful call
		// sends resend=0, and later calls send resend=1 until sendVerificationCodeForScenario
		// clears the flag. This also holds after sendVerificationCodeForLogin succeeds, since both
		// methods read the same flag.
		HashMap params = new HashMap();
		params.put("phone_no", phoneNumber);
		params.put("resend", isLoginResend ? "1" : "0");
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/verification_code/phone_no_registration"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.GET)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				LogUtils.i(TAG, "(verification_code/phone_no_registration)rawResponse:" + rawResponse);

				// A null listener is tolerated: the reply is logged and dropped, and no flag
				// changes because the success branch is never reached.
				if (listener == null) {
					LogUtils.w(TAG, "unset SendVerificationCodeListener!");
					return;
				}

				// Transport failures are translated through the login code map, with 112601 as the
				// fallback code. No JSON is parsed in this branch.
				if (error.isOccurred()) {
					listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601"), null);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						// The server's own error object decides success. Code 87211 is handled
						// exactly like 0: the data object is read and the flag is set, so the
						// caller gets a result with no error. Any other nonzero code becomes
						// 112604, with the raw code as the underlying exception.
						if (errorCode != 0 && errorCode != 87211) {
							listener.onComplete(IGGException.exception("112604", "20").underlyingException(IGGException.exception("" + errorCode)), null);
						} else {
							JSONObject dataObject = responseObject.getJSONObject("data");
							// countdown stays 0 when the data object lacks it. A missing data
							// object, by contrast, throws and ends in the 112605 branch.
							int countdown = 0;
							if(dataObject.has("countdown")) {
								countdown = dataObject.getInt("countdown");
							}
							
							IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
							// Set only here, after a parsed success, so a failed or unparsable
							// reply leaves the next request marked as a first send.
							isLoginResend = true;
							listener.onComplete(IGGException.noneException(), result);
						}
					} catch (JSONException e) {
						// Covers a body that is not JSON or that lacks error, code or data. The
						// underlying code is fixed at 5001 whatever the parse problem was.
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGException.exception("112605", "10").underlyingException(IGGException.exception("5001")), null);
					}
				}
			}
		});

		// The call is signed with the game id and secret key held by IGGSDKFundamental, not by the
		// proxy. The built request carries the finish listener above.
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Same flow as sendVerificationCodeForLoginAndCreate against the login endpoint, sharing its
	 * isLoginResend flag and its error codes. Only the tolerated server code differs: 82211
	 * instead of 87211.
	 */
	public void sendVerificationCodeForLogin(String phoneNumber, final SendVerificationCodeListener listener) {
		HashMap params = new HashMap();
		params.put("phone_no", phoneNumber);
		params.put("resend", isLoginResend ? "1" : "0");
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/verification_code/phone_no_login"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.GET)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				LogUtils.i(TAG, "(verification_code/phone_no_login)rawResponse:" + rawResponse);

				if (listener == null) {
					LogUtils.w(TAG, "unset SendVerificationCodeListener!");
					return;
				}

				if (error.isOccurred()) {
					listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601"), null);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						// 82211 counts as success here just as 0 does; the sibling methods accept
						// 87211, 83211, 84211 and 85211 in the same place.
						if (errorCode != 0 && errorCode != 82211) {
							listener.onComplete(IGGException.exception("112604", "20").underlyingException(IGGException.exception("" + errorCode)), null);
						} else {
							JSONObject dataObject = responseObject.getJSONObject("data");
							
							int countdown = 0;
							if(dataObject.has("countdown")) {
								countdown = dataObject.getInt("countdown");
							}
							
							IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
							isLoginResend = true;
							listener.onComplete(IGGException.noneException(), result);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGException.exception("112605", "10").underlyingException(IGGException.exception("5001")), null);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Code request for binding a number to the signed-in account, so the proxy's access key goes
	 * in access_token. It uses its own flag, isBindingResend, and the 1127xx code family.
	 */
	public void sendVerificationCodeForBinding(String phoneNumber, final SendVerificationCodeListener listener) {
		HashMap params = new HashMap();
		params.put("access_token", proxy.getAccessKey());
		params.put("phone_no", phoneNumber);
		params.put("resend", isBindingResend ? "1" : "0");
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/verification_code/phone_no_binding"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.GET)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				LogUtils.i(TAG, "(verification_code/phone_no_binding)rawResponse:" + rawResponse);

				if (listener == null) {
					LogUtils.w(TAG, "unset SendVerificationCodeListener!");
					return;
				}

				// Binding failures use their own code map, with 112701 as the fallback.
				if (error.isOccurred()) {
					listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP, "112701"), null);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						// 83211 is accepted like 0. For other codes, a code of 910 also posts the
						// session-expired notification before the failure reaches the listener.
						if (errorCode != 0 && errorCode != 83211) {
							notifySessionExpiredIfNeed(errorCode);
							listener.onComplete(IGGException.exception("112704", "20").underlyingException(IGGException.exception("" + errorCode)), null);
						} else {
							JSONObject dataObject = responseObject.getJSONObject("data");
							
							int countdown = 0;
							if(dataObject.has("countdown")) {
								countdown = dataObject.getInt("countdown");
							}
							
							IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
							isBindingResend = true;
							listener.onComplete(IGGException.noneException(), result);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGException.exception("112705", "10").underlyingException(IGGException.exception("5001")), null);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	/*
	 *  A model of sending verification code for changing the current phone number
	 * 发送修改当前手机号验证码模型
	 * 
	 * @param listener SendVerificationCodeListener
	 */
	public void sendVerificationCodeForChangeingCurrent(final SendVerificationCodeListener listener) {
		// Requests a code for the number already bound to the account, which is why there is no
		// phone_no parameter; only the access token and the resend flag are sent. It uses
		// isChangeingCurrentResend and the 1128xx codes.
		HashMap params = new HashMap();
		params.put("access_token", proxy.getAccessKey());
		params.put("resend", isChangeingCurrentResend ? "1" : "0");
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/verification_code/phone_no_changing"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.GET)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				LogUtils.i(TAG, "(verification_code/phone_no_changing)rawResponse:" + rawResponse);

				if (listener == null) {
					LogUtils.w(TAG, "unset SendVerificationCodeListener!");
					return;
				}

				if (error.isOccurred()) {
					listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP, "112801"), null);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						// 84211 is accepted like 0. Other nonzero codes go through
						// notifySessionExpiredIfNeed before the listener is called.
						if (errorCode != 0 && errorCode != 84211) {
							notifySessionExpiredIfNeed(errorCode);
							listener.onComplete(IGGException.exception("112804", "20").underlyingException(IGGException.exception("" + errorCode)), null);
						} else {
							JSONObject dataObject = responseObject.getJSONObject("data");
							
							int countdown = 0;
							if(dataObject.has("countdown")) {
								countdown = dataObject.getInt("countdown");
							}
							
							IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
							isChangeingCurrentResend = true;
							listener.onComplete(IGGException.noneException(), result);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGException.exception("112805", "10").underlyingException(IGGException.exception("5001")), null);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * 检查能否修该该手机号绑定
	 */
	public void checkAllowChangeMobilePhoneNumberBind(final IGGLogin.IGGCheckAllowChangeMobilePhoneNumberListener listener) {
		// Asks whether the account may change its bound number. There is no resend flag and no
		// accepted nonzero code: any server error other than 0 becomes 111604.
		HashMap params = new HashMap();
		params.put("access_token", proxy.getAccessKey());
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/phone_no/allow_changing"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.GET)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				LogUtils.i(TAG, "(phone_no/allow_changing)rawResponse:" + rawResponse);

				if (listener == null) {
					LogUtils.w(TAG, "unset IGGCheckAllowChangeMobilePhoneNumberListener!");
					return;
				}

				if (error.isOccurred()) {
					// On every failure path the listener receives 0L, false and 0L for the
					// changed-at time, the permission and the limit, so callers must check the
					// error before reading the numbers.
					listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601"), 0L, false, 0L);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);
						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						if (errorCode != 0) {
							listener.onComplete(IGGException.exception("111604", "20").underlyingException(IGGException.exception("" + errorCode)), 0L, false, 0L);
						} else {
							// state, successfully_changed_at and limit are all required. If any of
							// them is missing, getInt or getLong throws and the listener gets
							// 111630 instead. Any nonzero state, for example 2, reports true.
							int state = responseObject.getJSONObject("data").getInt("state");
							long successfullyChangedAt = responseObject.getJSONObject("data").getLong("successfully_changed_at");
							long limit = responseObject.getJSONObject("data").getLong("limit");
							
							listener.onComplete(IGGException.noneException(), successfullyChangedAt, state == 0 ? false : true, limit);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGException.exception("111630", "10").underlyingException(IGGException.exception("5001")), 0L, false, 0L);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Code request for a new number in the change flow. It sends the access token and the new
	 * phone_no, and uses isChangeingConfirmResend with the 1129xx codes.
	 */
	public void sendVerificationCodeForChangeingConfirm(String phoneNumber, final SendVerificationCodeListener listener) {

		HashMap params = new HashMap();
		params.put("access_token", proxy.getAccessKey());
		params.put("phone_no", phoneNumber);
		params.put("resend", isChangeingConfirmResend ? "1" : "0");
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/verification_code/phone_no_changing_confirm"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.GET)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				LogUtils.i(TAG, "(verification_code/phone_no_changing_confirm)rawResponse:" + rawResponse);

				if (listener == null) {
					LogUtils.w(TAG, "unset SendVerificationCodeListener!");
					return;
				}

				if (error.isOccurred()) {
					listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP, "112901"), null);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						// 85211 is accepted like 0, and failures with code 910 also post the
						// session-expired notification.
						if (errorCode != 0 && errorCode != 85211) {
							notifySessionExpiredIfNeed(errorCode);
							listener.onComplete(IGGException.exception("112904", "20").underlyingException(IGGException.exception("" + errorCode)), null);
						} else {
							JSONObject dataObject = responseObject.getJSONObject("data");
							
							int countdown = 0;
							if(dataObject.has("countdown")) {
								countdown = dataObject.getInt("countdown");
							}
							
							IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
							isChangeingConfirmResend = true;
							listener.onComplete(IGGException.noneException(), result);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGException.exception("112905", "10").underlyingException(IGGException.exception("5001")), null);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());

	}
	
	/*
	 *  A model of sending verification code
	 *  可以一步到位，多场景发送验证码
	 * 
	 *  @param scenario 场景，增绑/登录/更改
	 * 	@param phoneNumber mobile phone number 手机登录电话
	 *  @param listener SendVerificationCodeListener
	 * */
	public void sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario scenario, String phoneNumber, final SendVerificationCodeListener listener) {
		// Switching scenario starts a fresh resend count. Example: scenario A then A again sends
		// resend=0 and then resend=1; a following call for scenario B clears the flag and sends
		// resend=0. Repeating the same scenario after a failure keeps whatever the flag was.
		if (lastScenario != scenario) {
			isLoginResend = false;
		}
		requestVerficationCode(scenario, phoneNumber, listener);
	}

	/**
	 * Signed code request to the public endpoint. The signature m_data is the MD5 of phoneNumber,
	 * scenario type name, access key, game id, secret key and m_key, concatenated in that order.
	 * Changing the order or any part changes the digest. Because m_key is the current time in
	 * milliseconds, calls made in different milliseconds get different digests even when every
	 * other input is the same.
	 */
	private void requestVerficationCode(final IGGMobilePhoneNumberVerificationScenario scenario, String phoneNumber, final SendVerificationCodeListener listener) {

		HashMap params = new HashMap();
		// for token
		String accessToken = proxy.getAccessKey();
		// The access key goes in signed_key here, not in access_token as in the client endpoints,
		// and it is also part of the signed string.
		params.put("signed_key", accessToken);
		if (!TextUtils.isEmpty(phoneNumber)) {
			params.put("phone_no", phoneNumber);
		} else {
			// An empty or null number is replaced by "" so it adds nothing to the signature
			// string. Java string concatenation would otherwise insert the four characters null.
			phoneNumber = "";
		}

		String gameId = proxy.getGameId();
		params.put("m_game_id", proxy.getGameId());
		// The scenario's type name is both sent and signed, so the same number under two scenarios
		// gives two different signatures.
		params.put("scenario", scenario.getTypeName());
		params.put("resend", isLoginResend ? "1" : "0");

		// Example: a call at 12345 ms sends m_key "12345", and the same "12345" ends the signed
		// string, so the key that is sent and the key that is signed always match.
		String mKey = "" + System.currentTimeMillis();
		params.put("m_key", mKey);

		String serverUrlString = "/public/sendVerificationCodeMsg?short_code=1";

		String secretKey = proxy.getSecretKey();
		// The signature input contains the access key and secret key, so only the public parts are logged
		LogUtils.i("IGGService", "MD5 RawStr:" + phoneNumber + scenario.getTypeName() + gameId + mKey);
		params.put("m_data", new MD5().getMD5ofStr(phoneNumber + scenario.getTypeName() + accessToken + gameId + secretKey + mKey));
		LogUtils.i("IGGService", "md5:" + new MD5().getMD5ofStr(phoneNumber + scenario.getTypeName() + accessToken + gameId + secretKey + mKey));

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,serverUrlString))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				// Transport failures are mapped by
				// sendVerificationCodeForScenarioExceptionWithError, which works from the
				// failure's own code.
				if (error.isOccurred()) {
					listener.onComplete(sendVerificationCodeForScenarioExceptionWithError(error), null);
				} else {
					try {
						LogUtils.i(TAG, "sendVerificationCodeMsg: " + rawResponse);
						JSONObject responseObject = new JSONObject(rawResponse);
						// This endpoint reports status in the string field shortErrCode, which is
						// parsed to an int. 0 is success, and any other value becomes 111118
						// carrying that value.
						int shortErrCode = Integer.parseInt(responseObject.getString("shortErrCode"));
						if (shortErrCode == 0) {
							// lastScenario and the flag are updated together and only on success,
							// so the next call for this scenario sends resend=1. countdown falls
							// back to 0 through optInt when absent, but the result object itself
							// must be present.
							lastScenario = scenario;
							isLoginResend = true;
							listener.onComplete(IGGException.noneException(), new IGGMobilePhoneNumberVerficationCodeResult(responseObject.getJSONObject("result").optInt("countdown")));
						} else {
							listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", shortErrCode), null);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						// A malformed body yields 111117 with the fixed value 301.
						listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301), null);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Maps a failed transport result to the code reported by the scenario request. Example: a
	 * failure with code 6000 returns 111108 in category 32, the same as 4000; 5000 and 5001 both
	 * give 111109; any other code, say 1234, gives 111110 built with that code. Only the named
	 * cases wrap the original code as the underlying exception.
	 */
	private IGGException sendVerificationCodeForScenarioExceptionWithError(IGGException error) {
		IGGException parserError = IGGException.exception("" + error.getCode());
		int errorCode = error.getCodeInteger();
		
		switch (errorCode) {
		case 4000:
		case 6000:
			return IGGException.exception("111108", "32").underlyingException(parserError);
		case 5000:
			return IGGException.exception("111109", "20").underlyingException(parserError);
		case 5001:
			return IGGException.exception("111109", "20").underlyingException(parserError);
		default:
			return IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
		}
	}

	/**
	 * Same shape as the scenario mapper, with the binding codes: 4000 or 6000 give 111105, 5000 or
	 * 5001 give 111106, and every other code gives 111104. Each result wraps the original code as
	 * the underlying exception.
	 */
	private IGGException bindWithMobilePhoneNumberExceptionWithError(IGGException error) {
		IGGException parserError = IGGException.exception(error.getCode());
		int errorCode = error.getCodeInteger();
		
		switch (errorCode) {
		case 4000:
		case 6000:
			return IGGException.exception("111105", "32").underlyingException(parserError);
		case 5000:
			return IGGException.exception("111106", "20").underlyingException(parserError);
		case 5001:
			return IGGException.exception("111106", "20").underlyingException(parserError);
		default:
			return IGGException.exception("111104", "10").underlyingException(parserError);

		}
	}

	/**
	 * Login variant: 4000 or 6000 give 111102, 5000 or 5001 give 111105, and anything else gives
	 * 111101. Each result wraps the original code.
	 */
	private IGGException loginWithMobilePhoneNumberExceptionWithError(IGGException error) {
		IGGException parserError = IGGException.exception(error.getCode());
		int errorCode = error.getCodeInteger();
		switch (errorCode) {
		case 4000:
		case 6000:
			return IGGException.exception("111102", "32").underlyingException(parserError);
		case 5000:
			return IGGException.exception("111105", "20").underlyingException(parserError);
		case 5001:
			return IGGException.exception("111105", "20").underlyingException(parserError);
		default:
			return IGGException.exception("111101", "10").underlyingException(parserError);

		}
	}

	/**
	 * result is non-null only when error is noneException(). Its countdown may be 0 when the server
	 * sends none.
	 */
	public interface SendVerificationCodeListener {
		public void onComplete(IGGException error,IGGMobilePhoneNumberVerficationCodeResult result);
	}

	public interface BindWithMobilePhoneNumberListener {
		public abstract void onComplete(IGGException error, IGGSession session);
	}

	public interface LoginWithMobilePhoneNumberListener {
		public abstract void onComplete(IGGException error, IGGSession session);
	}

	/**
	 * isBind and iggId describe the phone-number binding. On every failure path, including server
	 * codes and parse errors, they are false and null.
	 */
	public interface GetStateListener {
		public abstract void onComplete(IGGException error,boolean isBind,String iggId);
	}

	/**
	 * Asks the public getUserBind endpoint whether the account behind the proxy's access key has a
	 * phone number bound, passing type phone_no. Unlike requestVerficationCode, it sends no m_key
	 * or m_data signature.
	 */
	public void getState(final GetStateListener listener) {
		HashMap params = new HashMap();
		// for token
		String accessToken = proxy.getAccessKey();
		params.put("signed_key", accessToken);
		String gameId = proxy.getGameId();
		params.put("m_game_id", proxy.getGameId());
		params.put("type", "phone_no");

		String serverUrlString = "/public/getUserBind?short_code=1";
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,serverUrlString))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				// On a request failure isBind is false and the id is null.
				if (error.isOccurred()) {
					listener.onComplete(getStateWithError(error), false, null);
				} else {
					try {
						LogUtils.i(TAG, "getUserBind: " + rawResponse);
						JSONObject responseObject = new JSONObject(rawResponse);
						// A nonzero shortErrCode gives 111118 with that value. On success, any
						// nonzero is_bind, such as 1 or 2, means bound, and a missing iggid is
						// reported as an empty string through optString rather than as null.
						int shortErrCode = Integer.parseInt(responseObject.getString("shortErrCode"));
						if (shortErrCode == 0) {
							JSONObject result = responseObject.getJSONObject("result");
							listener.onComplete(IGGException.noneException(), result.getInt("is_bind") != 0, result.optString("iggid"));
						} else {
							listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", shortErrCode), false, null);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301), false, null);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());

	}

	/**
	 * Same table as sendVerificationCodeForScenarioExceptionWithError: 4000 or 6000 give 111108,
	 * 5000 or 5001 give 111109, and other codes give 111110 with the raw code.
	 */
	private IGGException getStateWithError(IGGException error) {
		IGGException parserError = IGGException.exception("" + error.getCode());
		int errorCode = error.getCodeInteger();
		
		switch (errorCode) {
		case 4000:
		case 6000:
			return IGGException.exception("111108", "32").underlyingException(parserError);
		case 5000:
			return IGGException.exception("111109", "20").underlyingException(parserError);
		case 5001:
			return IGGException.exception("111109", "20").underlyingException(parserError);
		default:
			return IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
		}
	}
	public interface ChangePhoneNumberBindListener{
		/*	Change mobile phone no binding listener
		 * 	修改手机号接口
		 *  sdk返回异常和错误
		 * */
		public abstract void onComplete(IGGException error);
	}

	/**
	 * 改绑场景下，绑定新号码
	 * @param phoneNumber
	 * @param verificationCode
	 * @param listener
	 */
	public void rebindWithPhoneNumber(String phoneNumber, String verificationCode, final ChangePhoneNumberBindListener listener) {
		// Submits the new number and its code under CHANGE_STEP_NEW. Both change steps share
		// requestChangePhoneNo and differ only in scenario and phone_no.
		requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, phoneNumber, verificationCode, listener);
	}

	/**
	 * 改绑场景下，识别原号码
	 * @param verificationCode
	 * @param listener
	 */
	public void identifyingOldNumberForRebinding(String verificationCode, final ChangePhoneNumberBindListener listener) {
		// Passing null leaves phone_no out of the request, so it carries only the access key, game
		// id, scenario and code.
		requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, verificationCode, listener);
	}

	/**
	 * Posts one change step to changePhoneNo. Like getState, it is not signed with m_data. The
	 * listener receives only an error, which is noneException on success.
	 */
	private void requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario scenario, String phoneNumber, String verificationCode, final ChangePhoneNumberBindListener listener) {
		HashMap params = new HashMap();
		// for token
		String accessToken = proxy.getAccessKey();
		params.put("signed_key", accessToken);

		if (!TextUtils.isEmpty(phoneNumber)) { // 原号码则不需要传值
			params.put("phone_no", phoneNumber);
		}

		String gameId = proxy.getGameId();
		params.put("m_game_id", gameId);

		params.put("scenario", scenario.getTypeName());
		params.put("verification_code", verificationCode);

		String serverUrlString = "/public/changePhoneNo?short_code=1";
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,serverUrlString))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				if (error.isOccurred()) {
					listener.onComplete(requestChangePhoneNoExceptionWithError(error));
				} else {
					try {
						LogUtils.i(TAG, "requestChangePhoneNo: " + rawResponse);
						// shortErrCode is read as a string and then parsed. 0 is success, any
						// other number becomes 111118 carrying it, and a missing field ends in
						// 111117 with 301.
						String shortErrCode = new JSONObject(rawResponse).getString("shortErrCode");
						LogUtils.i(TAG, "shortErrCode:" + shortErrCode);
						int shortErrCodeInt = Integer.parseInt(shortErrCode);
						if (shortErrCodeInt == 0) {
							listener.onComplete(IGGException.noneException());
						} else {
							listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", shortErrCodeInt));
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301));

					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Uses the same table as sendVerificationCodeForScenarioExceptionWithError. Each mapper has
	 * its own copy, so editing one leaves the others unchanged.
	 */
	private IGGException requestChangePhoneNoExceptionWithError(IGGException error) {
		IGGException parserError = IGGException.exception("" + error.getCode());
		int errorCode = error.getCodeInteger();
		switch (errorCode) {
			case 4000:
			case 6000:
				return IGGException.exception("111108", "32").underlyingException(parserError);
			case 5000:
				return IGGException.exception("111109", "20").underlyingException(parserError);
			case 5001:
				return IGGException.exception("111109", "20").underlyingException(parserError);
			default:
				return IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
		}
	}
	
	/**
	 * Check if current mobile number has been binded
	 */
	public void checkMobilePhoneNumberHasBind(String phoneNumber, final IGGLogin.IGGCheckAccountBindStateListener listener) {
		// Looks up which account, if any, a number is bound to; no access token is sent. The
		// listener gets the id as a string, bound is true when the id is nonzero, and the fourth
		// argument is false on every path.
		HashMap params = new HashMap();
		params.put("phone_no", phoneNumber);
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/phone_no/binding"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.GET)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				LogUtils.i(TAG, "(phone_no/binding)rawResponse:" + rawResponse);

				if (listener == null) {
					LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
					return;
				}

				if (error.isOccurred()) {
					listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601"), null, false, false);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						if (errorCode != 0) {
							listener.onComplete(IGGException.exception("111604", "20").underlyingException(IGGException.exception("" + errorCode)), null, false, false);
						} else {
							long iggid = responseObject.getJSONObject("data").getLong("iggid");
							// Example: iggid 0 reports "0" with bound false, and iggid 42 reports
							// "42" with bound true. The id string is passed even when the number
							// is unbound.
							listener.onComplete(IGGException.noneException(), "" + iggid, iggid == 0L ? false : true, false);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onComplete(IGGException.exception("111630", "10").underlyingException(IGGException.exception("5001")), null, false, false);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * 1通过手机号＋验证码登录
	 * Login method that uses a mobile number and verification code
	 * @param phoneNumber
	 * @param verificationCode
	 * @param listener
	 */
	public void loginWithMobilePhoneNumber(String phoneNumber, String verificationCode, final IGGLoginListener listener) {
        // Exchanges a number and code for a session. On success, createSessionFromJson builds the
        // session, it is stored in IGGSession.currentSession, and then the same object is passed
        // to the listener. On any failure the current session is left as it was.
        HashMap params = new HashMap();
        params.put("phone_no", phoneNumber);
        params.put("verification_code", verificationCode);
        
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/access_token/phone_no"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				// 响应中含有access_token，不输出原始内容
				LogUtils.i(TAG, "(access_token/phone_no)response received");

				if (listener == null) {
					LogUtils.w(TAG, "unset IGGLoginListener!");
					return;
				}

				if (error.isOccurred()) {
					listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101"), null);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						// Server codes other than 0 become 111104. There is no accepted extra code
						// and no session-expired notification, since this call sends no access
						// key.
						if (errorCode != 0) {
							listener.onLoginFinished(IGGException.exception("111104", "20").underlyingException(IGGException.exception("" + errorCode)), null);
						} else {
							IGGSession session = IGGSession.currentSession = createSessionFromJson(responseObject);
							listener.onLoginFinished(IGGException.noneException(), session);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onLoginFinished(IGGException.exception("111105", "10").underlyingException(IGGException.exception("5001")), null);

					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * 2 直接通过手机号＋验证码创建用户并登录
	 * Use a mobile number and verification code to directly create the user account and to login
	 */
	public void createAndLoginWithMobilePhoneNumber(String phoneNumber, String verificationCode, final IGGLoginListener listener) {
		// Same reply handling as loginWithMobilePhoneNumber, against the endpoint that also
		// creates the account. Errors use the same login code map and the same codes.
		HashMap params = new HashMap();
		params.put("phone_no", phoneNumber);
		params.put("verification_code", verificationCode);
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),IGGRuleType.UMS,"/client/member/phone_no"))
		.heads(null)
		.parameters(params)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException error, String rawResponse) {
				// 响应中含有access_token，不输出原始内容
				LogUtils.i(TAG, "(client/member/phone_no)response received");

				if (listener == null) {
					LogUtils.w(TAG, "unset IGGLoginListener!");
					return;
				}

				if (error.isOccurred()) {
					listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101"), null);
				} else {
					try {
						JSONObject responseObject = new JSONObject(rawResponse);

						JSONObject errorObject = responseObject.getJSONObject("error");
						int errorCode = errorObject.getInt("code");
						if (errorCode != 0) {
							listener.onLoginFinished(IGGException.exception("111104", "20").underlyingException(IGGException.exception("" + errorCode)), null);
						} else {
							// As in loginWithMobilePhoneNumber, the new session is stored in
							// IGGSession.currentSession before the listener is notified.
							IGGSession.currentSession = createSessionFromJson(responseObject);
							listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						listener.onLoginFinished(IGGException.exception("111105", "10").underlyingException(IGGException.exception("5001")), null);
					}
				}
			}
		});

		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Turns the data object into a session. iggid, access_token, token_info, type, lifecycle and
	 * key are all required, so any missing field throws to the caller's 111105 branch before the
	 * profile is touched or any session is stored.
	 */
	private IGGSession createSessionFromJson(JSONObject responseObject) throws JSONException {
		JSONObject dataObject = responseObject.getJSONObject("data");
		String iggId = dataObject.getString("iggid");
		String token = dataObject.getString("access_token");
		JSONObject infoObject = dataObject.getJSONObject("token_info");
		// The token type from the response selects the login type through
		// IGGLoginType.getInstanceFromTypeName, so the session type comes from the server, not
		// from the caller.
		String tokenType = infoObject.getString("type");
		// lifecycle is seconds from now and is turned into an absolute time in milliseconds.
		// Example: lifecycle 3600 gives now plus 3600000, passed to quickCreate as a decimal
		// string.
		long lifecycle = System.currentTimeMillis() + infoObject.getLong("lifecycle") * 1000L;
		String key = infoObject.getString("key");
		// The cached profile's IGGID and binding profiles are cleared before the new session is
		// created, so the profile no longer holds the previous account's id or bindings when the
		// new session is returned.
		IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
		IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);

		return IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(tokenType), iggId, token, true, "" + lifecycle, null, key);
	}
	
	/*
	 * 获取Access key的过期时间
	 * Obtain the time that Access key expires
	 */
	public static String getExpireTime() {
		// Returns now plus ACCESS_KEY_EXPIRED_IN seconds, formatted in the default time zone with
		// a US locale. The 1000L keeps the product in long: 2592000 * 1000 is 2592000000, above
		// the int maximum of 2147483647, so int arithmetic would wrap.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long msExpireTime = new Date().getTime() + IGGMobilePhoneNumberAuthentication.ACCESS_KEY_EXPIRED_IN * 1000L;
		return sf.format(msExpireTime);
	}
	
	/*
	 * If error code is 910, that means the current token is invalid.
	 * */
	private void notifySessionExpiredIfNeed(int errorCode) {
		// Only code 910 posts "session_has_been_expired", with the expired session. Every other
		// code is ignored here.
		if(errorCode == 910) {
			// The notification carries whatever IGGSession.currentSession holds when the failing
			// reply arrives.
			IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("session_has_been_expired", IGGSession.currentSession));
		}
	}
}
