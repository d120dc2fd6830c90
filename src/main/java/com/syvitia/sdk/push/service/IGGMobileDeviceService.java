/*
 * Sends push-related requests to a device-register API: registering a device, swapping its
 * registration id, unregistering it, updating the user record, loading message types and marking a
 * message's state. Each public method builds a flat string-to-string parameter map and gets its
 * URL from IGGURLHelper.getDeviceRegisterAPI. It hands both to the one shared IService with fresh
 * default headers, and the result reaches the caller only through the listener it passed. The
 * write requests go through AbstractGeneralRequestListener, which sorts a failed request by its
 * code, and each method then maps each category to its own code pair, with the request error
 * attached underneath. loadMessageTypes and markMessage read the JSON body themselves, checking
 * errCode and then result.return.success. Game id, application and current session are read from
 * shared singletons at call time.
 */
package com.syvitia.sdk.push.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGMobileDeviceService {
	protected static final String TAG = "MobileDeviceService";
	/**
	 * String values for the messageState argument of markMessage, which forwards them unchanged as
	 * q_status.
	 */
	public static final String MESSAGE_STATE_OFFLINE_READ = "3";
	public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
	public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

	/**
	 * Created once per instance from the service factory and shared by every request this object
	 * sends.
	 */
	private IService service = Factory.serviceFactory().createService();

	/**
	 * Posts to api/set_device.php with the current game id, time zone, country and language plus
	 * the given status, and reports the outcome to listener from the request callback.
	 */
	public void updateRegisterDevice(IGGMobileDeviceInfo deviceInfo, String regId, String status, DeviceRegistrationListener listener) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The registration id currently stored on deviceInfo goes in d_regid, and the regId
		// argument goes in new_regid.
		requestParams.put("d_regid", deviceInfo.getRegId());
		requestParams.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
		// Concatenating with "" turns the numeric offset into the string form the parameter map
		// needs.
		requestParams.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());
		// Uppercasing with Locale.US keeps the result the same whatever the device locale is, so
		// letters like i are not mapped to locale-specific capitals.
		requestParams.put("d_country", DeviceUtil.getCountryCode(IGGSDKFundamental.sharedInstance().getApplication()).toUpperCase(Locale.US));
		requestParams.put("d_language", DeviceUtil.getLanguage(IGGSDKFundamental.sharedInstance().getApplication()).toUpperCase(Locale.US));
		requestParams.put("new_regid", regId);
		requestParams.put("d_status", status);
		// The mute window is sent as two empty strings on every call.
		requestParams.put("d_mute_start", "");
		requestParams.put("d_mute_end", "");

		String url = IGGURLHelper.getDeviceRegisterAPI("api/set_device.php");
		// Success is signalled with IGGException.noneException() rather than null, so the listener
		// always receives a non-null exception and checks whether it occurred.
		service.postRequest(url, requestParams, new IGGDefaultRequestHeaders(), new AbstractGeneralRequestListener() {
			@Override
			protected void onSuccess() {
				listener.onDeviceRegistrationFinished(IGGException.noneException());
			}

			@Override
			protected void onErrorForRequestServerNetwork(IGGException requestServerNetworkError) {
				listener.onDeviceRegistrationFinished(
						IGGException.exception("210702", "32")
						.underlyingException(requestServerNetworkError));
			}

			@Override
			protected void onErrorForRemoteData(IGGException remoteDataError) {
				listener.onDeviceRegistrationFinished(
						IGGException.exception("210703", "20")
						.underlyingException(remoteDataError));
			}

			@Override
			protected void onErrorForUnknow(IGGException unknownError) {
				listener.onDeviceRegistrationFinished(
						IGGException.exception("210701", "10")
						.underlyingException(unknownError));
			}
		});
	}

	/**
	 * Posts the current session's IGG id, the game id, the call time and the given mtId to
	 * api/set_user.php.
	 */
	public void updateUser(String mtId, UpdateUserListener listener) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Reads IGGSession.currentSession directly, so a session must exist before this is called
		// or a NullPointerException is thrown here.
		requestParams.put("iggid", IGGSession.currentSession.getIGGId());
		requestParams.put("g_id", IGGSDKFundamental.sharedInstance().getGameId().toString());
		// The nickname field carries the same IGG id as iggid.
		requestParams.put("nickname", IGGSession.currentSession.getIGGId());
		// Device clock in milliseconds since the epoch, written as a decimal string.
		requestParams.put("last_login_time", Long.toString(System.currentTimeMillis()));
		requestParams.put("mt_ids", mtId);

		String url = IGGURLHelper.getDeviceRegisterAPI("api/set_user.php");
		service.postRequest(url, requestParams, new IGGDefaultRequestHeaders(), new AbstractGeneralRequestListener() {
			@Override
			protected void onSuccess() {
				listener.onUpdateUserListenerFinished(IGGException.noneException());
			}

			@Override
			protected void onErrorForRequestServerNetwork(IGGException requestServerNetworkError) {
				listener.onUpdateUserListenerFinished(IGGException.exception("210803", "32")
						.underlyingException(requestServerNetworkError));
			}

			@Override
			protected void onErrorForRemoteData(IGGException remoteDataError) {
				listener.onUpdateUserListenerFinished(IGGException.exception("210804", "20")
						.underlyingException(remoteDataError));
			}

			@Override
			protected void onErrorForUnknow(IGGException unknownError) {
				listener.onUpdateUserListenerFinished(IGGException.exception("210801", "10")
						.underlyingException(unknownError));
			}
		});
	}

	/**
	 * Unlike the write methods this is a GET, and the body is parsed here instead of through
	 * AbstractGeneralRequestListener; typeIds reaches the listener only on success, and null is
	 * passed on every failure path.
	 */
	public void loadMessageTypes(final MessageTypesListener listener) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());

		String url = IGGURLHelper.getDeviceRegisterAPI("api/get_msg_type.php");
		service.getRequest(url, requestParams, new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException operateException, Integer statusCode, String responseString) {
				// The outcome is decided from responseString alone, and any parsing error or
				// missing key drops into the catch below.
				try{
					// The response ends with a 32-character suffix that is not part of the JSON
					String jsonString = responseString.substring(0, responseString.length() - 32);
					// A body shorter than the trimmed suffix makes substring throw, which also
					// ends in the catch with 210902 and 301.
					JSONObject serverResponseJSON = new JSONObject(jsonString);
					String serverResponseErrorCode = serverResponseJSON.getString("errCode");
					// Any errCode other than "0" fails, and the server's code, parsed with
					// parseIntSafety, becomes the third value of the exception.
					if (serverResponseErrorCode == null || !serverResponseErrorCode.equals("0")) {
						IGGException serverResponseException = IGGExceptionUtils.instantiatedIGGException(
								"210901",
								"10",
								com.syvitia.util.safelang.Integer.parseIntSafety(serverResponseErrorCode));
						listener.onMessageTypesLoadFinished(serverResponseException, null);
						return;
					}
					JSONObject returnJSON = serverResponseJSON.getJSONObject("result").getJSONObject("return");
					String isSucceed = returnJSON.getString("success");
					// Only the exact string "1" counts as success; anything else is reported as
					// 210903 with 101.
					if (isSucceed == null || !isSucceed.equals("1")){
						listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException(
								"210903",
								"10",
								101), null);
						return;
					}
					JSONArray items = returnJSON.getJSONArray("types");
					// An empty types array is a failure (210902 with 102), so a successful result
					// always holds at least one id.
					if (items == null || items.length() == 0) {
						listener.onMessageTypesLoadFinished(IGGExceptionUtils
								.instantiatedIGGException(
										"210902",
										"20",
										102), null);
						return;
					}
					// The array is copied entry by entry, keeping server order; an entry that
					// cannot be read as a string throws and takes the catch path.
					String[] typeIds = new String[items.length()];
					for (int i = 0; i < typeIds.length; i++) {
						typeIds[i] = items.getString(i);
					}
					listener.onMessageTypesLoadFinished(IGGException.noneException(), typeIds);
				}catch (Exception exception){
					// Shares 210902 with the empty-list case and is told apart by the third value,
					// 301 here instead of 102.
					LogUtils.e(TAG, "loadMessageTypes", exception);
					listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException(
							"210902",
							"20",
							301), null);
					return;
				}
			}
		});
	}

	/**
	 * Overload that takes the context and game id from the IGGSDKFundamental singleton and
	 * delegates to the full registerDevice.
	 */
	public void registerDevice(
			String deviceType,
			String deviceRegId,
			String deviceOldRegId,
			String iggId,
			final String deviceAdId,
			final DeviceRegistrationListener listener) {
		registerDevice(
				IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(),
				deviceType,
				deviceRegId,
				deviceOldRegId,
				iggId,
				deviceAdId,
				listener
		);
	}

	/**
	 * Posts the device's identity, locale, hardware and carrier details to
	 * /api/register_device.php and reports through listener with 2110xx codes.
	 */
	public void registerDevice(
			final Context context,
			final String metaGameId,
            String deviceType,
			String deviceRegId,
			String deviceOldRegId,
			String iggId,
			final String deviceAdId,
            final DeviceRegistrationListener listener) {

		Map<String, String> requestParams = new HashMap<String, String>();

		requestParams.put("d_type", deviceType);
		requestParams.put("iggid", iggId);
		LogUtils.d(TAG, "g_id value: " + metaGameId);
		requestParams.put("g_id",metaGameId);
		LogUtils.d(TAG, "d_regid value: " + deviceRegId);
		requestParams.put("d_regid", deviceRegId);
        LogUtils.d(TAG,"d_old_regid value: "+deviceOldRegId);
		// The old id key is left out entirely when it is null or empty, rather than sent as an
		// empty value, so a first registration carries no d_old_regid.
		if(!TextUtils.isEmpty(deviceOldRegId)){
			requestParams.put("d_old_regid", deviceOldRegId);
		}
		// Each value is logged at debug level before being put; the log line and the map call each
		// invoke the getter, so helpers such as getTimeZoneOffset run twice.
		LogUtils.d(TAG, "tz_timezone value: " +DeviceUtil.getTimeZoneOffset());
		requestParams.put("tz_timezone", ""+ DeviceUtil.getTimeZoneOffset());
		LogUtils.d(TAG,"d_country value: "+ DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
		requestParams.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
		LogUtils.d(TAG,"d_language: "+DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
		requestParams.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
		LogUtils.d(TAG,"IGGID value: "+iggId);
		// As in updateUser, nickname is filled with the IGG id.
		requestParams.put("nickname", iggId);
        LogUtils.d(TAG,"d_adid value:"+deviceAdId);
		requestParams.put("d_adid", deviceAdId);
		LogUtils.d(TAG,"d_serial_id: "+ DeviceUtil.getDeviceSerial());
		requestParams.put("d_serial_id", DeviceUtil.getDeviceSerial());
		LogUtils.d(TAG,"d_model: "+Build.MODEL);
		requestParams.put("d_model", Build.MODEL);
		LogUtils.d(TAG,"d_manufacturer: "+Build.MANUFACTURER);
		requestParams.put("d_manufacturer", Build.MANUFACTURER);
		LogUtils.d(TAG,"d_os_version: "+Build.VERSION.RELEASE);
		requestParams.put("d_os_version", Build.VERSION.RELEASE);

		// Each carrier lookup sits in its own try, so a failure, including the
		// NullPointerException from a null TelephonyManager, leaves that field as "" without
		// stopping the other lookup or the registration.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceNetworkOperatorCode = "";
		try {
			deviceNetworkOperatorCode = telephonyManager.getSimOperator();
		} catch (Exception exception) {
			LogUtils.e("", "", exception);
		}
		LogUtils.d(TAG,"d_operator_code: "+deviceNetworkOperatorCode);
		requestParams.put("d_operator_code", deviceNetworkOperatorCode);
		String deviceNetworkOperatorName = "";
		try {
			deviceNetworkOperatorName = telephonyManager.getNetworkOperatorName();
		} catch (Exception exception) {
            LogUtils.e("", "", exception);
		}
		LogUtils.d(TAG,"d_operator_name: "+deviceNetworkOperatorName);
		requestParams.put("d_operator_name", deviceNetworkOperatorName);

		String url = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");
		// Same category mapping as updateRegisterDevice, with 211002 for network, 211003 for
		// remote data and 211001 for unknown errors.
		service.postRequest(url, requestParams, new IGGDefaultRequestHeaders(), new AbstractGeneralRequestListener() {
			@Override
			protected void onSuccess() {
				listener.onDeviceRegistrationFinished(IGGException.noneException());
			}

			@Override
			protected void onErrorForRequestServerNetwork(IGGException requestServerNetworkError) {
				listener.onDeviceRegistrationFinished(
						IGGException.exception("211002", "32")
								.underlyingException(requestServerNetworkError));
			}

			@Override
			protected void onErrorForRemoteData(IGGException remoteDataError) {
				listener.onDeviceRegistrationFinished(
						IGGException.exception("211003", "20")
								.underlyingException(remoteDataError));
			}

			@Override
			protected void onErrorForUnknow(IGGException unknownError) {
				listener.onDeviceRegistrationFinished(
						IGGException.exception("211001", "10")
								.underlyingException(unknownError));
			}
		});
	}

	/**
	 * Posts the game id, the given registration id and the current session's IGG id to
	 * /api/unregister_device.php; a current session must exist before calling.
	 */
	public void unregisterDevice(String deviceRegId, final DeviceUnregistrationListener listener) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
		requestParams.put("d_regid", deviceRegId);
		requestParams.put("iggid", IGGSession.currentSession.getIGGId());

		String url = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");
		service.postRequest(url, requestParams, new IGGDefaultRequestHeaders(), new AbstractGeneralRequestListener() {
			@Override
			protected void onSuccess() {
				listener.onDeviceUnregistrationFinished(IGGException.noneException());
			}

			@Override
			protected void onErrorForRequestServerNetwork(IGGException requestServerNetworkError) {
				listener.onDeviceUnregistrationFinished(
						IGGException.exception("211102", "32")
								.underlyingException(requestServerNetworkError));
			}

			@Override
			protected void onErrorForRemoteData(IGGException remoteDataError) {
				listener.onDeviceUnregistrationFinished(
						IGGException.exception("211103", "20")
								.underlyingException(remoteDataError));
			}

			@Override
			protected void onErrorForUnknow(IGGException unknownError) {
				listener.onDeviceUnregistrationFinished(
						IGGException.exception("211101", "10")
								.underlyingException(unknownError));
			}
		});
	}

	
	/**
	 * Reports the given state for one message id; unlike loadMessageTypes, the whole body is
	 * parsed as JSON with no trailing characters removed.
	 */
	public void markMessage(String messageId, String messageState, final MessageMarkingListener listener) {
		LogUtils.d(TAG, String.format("Mark state of message %s with %s", messageId, messageState));
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("qid", messageId);
		requestParams.put("q_status", messageState);

		String url = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
		service.postRequest(url, requestParams, new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException requestException, Integer statusCode, String responseString) {
				try{
                    LogUtils.d(TAG, "responseString: " + responseString);
                    JSONObject serverResponseJSON = new JSONObject(responseString);
                    String serverResponseErrorCode = serverResponseJSON.getString("errCode");
                    // TextUtils.equals accepts null, so a missing or non-"0" code fails here with
                    // 211201 and the server code parsed with parseIntSafety.
                    if (!TextUtils.equals("0", serverResponseErrorCode)) {
                        listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException(
                                "211201", "10",
                                com.syvitia.util.safelang.Integer.parseIntSafety(serverResponseErrorCode)));
                        return;
                    }
                    JSONObject returnJSON = serverResponseJSON.getJSONObject("result").getJSONObject("return");
                    String isSucceed = returnJSON.getString("success");
                    // Only "1" is success; any other value gives 211203 with 101.
                    if (isSucceed.equals("1")) {
                        listener.onMessageMarkingFinished(IGGException.noneException());
                        return;
                    } else {
                        listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException(
                                "211203",
                                "10",
                                101));
                        return;
                    }
                }catch (Exception exception){
                    // Any parsing failure or missing key is reported as 211202 with 301.
                    LogUtils.e("", "", exception);
                    listener.onMessageMarkingFinished(
                            IGGExceptionUtils.instantiatedIGGException("211202",
                                    "20",
                                    301));
                    return;
                }
			}
		});
	}

	// ========================
	// =====[Interfaces
	// ========================

	public interface DeviceRegistrationListener {
		/**
		 * Receives noneException on success; otherwise the exception carries the method's own code
		 * pair with the request error as its underlying exception.
		 */
		public void onDeviceRegistrationFinished(IGGException operateException);
	}

	public interface DeviceUnregistrationListener {
		/**
		 * Called from unregisterDevice with noneException on success, or a 2111xx code wrapping
		 * the request error.
		 */
		public void onDeviceUnregistrationFinished(IGGException operateException);
	}

	public interface MessageMarkingListener {
		/**
		 * Called from markMessage with noneException only when errCode is "0" and success is "1".
		 */
		public void onMessageMarkingFinished(IGGException operateException);
	}

	public interface MessageTypesListener {
		/**
		 * typeIds is non-null only together with noneException, and then holds at least one id.
		 */
		public void onMessageTypesLoadFinished(IGGException operateException, String[] typeIds);
	}

	public interface UpdateUserListener {
		/**
		 * Called from updateUser with noneException on success, or a 2108xx code wrapping the
		 * request error.
		 */
		public void onUpdateUserListenerFinished(IGGException operateException);
	}

	// ========================
	// =====]Interfaces
	// ========================

	private abstract class AbstractGeneralRequestListener implements IService.GeneralRequestListener {
		@Override
		public void onGeneralRequestFinished(IGGException operateException, Integer statusCode, String responseString) {
			// When no exception occurred the request counts as success; this path looks at neither
			// the status code nor the body.
			if (operateException.isOccurred()) {
				int exceptionCodeInteger = operateException.getCodeInteger();
				// Codes 4000 and 6000 go to the network branch, 5000 and 5001 to the remote-data
				// branch, and every other code to the unknown branch; for example 5001 in
				// registerDevice ends as 211003.
				if (exceptionCodeInteger == 4000 || exceptionCodeInteger == 6000) {
					onErrorForRequestServerNetwork(operateException);
				} else if (exceptionCodeInteger == 5000 || exceptionCodeInteger == 5001) {
					onErrorForRemoteData(operateException);
				} else {
					onErrorForUnknow(operateException);
				}
			} else {
				onSuccess();
			}
		}

		/**
		 * Exactly one of these four callbacks runs per finished request, so each implementation
		 * must notify its listener itself or the caller never hears back.
		 */
		protected abstract void onSuccess();

		protected abstract void onErrorForRequestServerNetwork(IGGException requestServerNetworkError);

		protected abstract void onErrorForRemoteData(IGGException remoteDataError);

		protected abstract void onErrorForUnknow(IGGException unknownError);
	}
}
