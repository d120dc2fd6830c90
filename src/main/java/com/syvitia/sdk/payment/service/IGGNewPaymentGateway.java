/*
 * Sends subscription notifications, subscription-availability checks and approval notifications to
 * the payment service, and turns each JSON reply into a typed listener callback. Each public
 * method builds an IGGServiceRequest against the PMS rule's URL builder, attaches device headers
 * and parameters, and sends it through a new IGGServiceCall. Replies pass through
 * IGGServiceRequestFinishListenerWrapper. It splits each reply into success (error.code 0),
 * business error (any other code) or transport/parse failure. Each method's anonymous subclass
 * maps those three cases onto its own listener. Only getApprovalAppNotify moves its work onto
 * NetworkExcutor before building the request.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGNewPaymentGateway {

	private static final String TAG = "IGGNewPaymentGateway";

    /**
     * Supplies the request headers; getHeaders is called again for every request built, and the
     * result is not cached here.
     */
    private HTTPRequestHeadersDelegate headerDelegate = new IGGDeviceInfoHeaderDelegate();


	/**
	 * Posts a subscription receipt: u_id, game_id and transaction_id are appended to the URL
	 * query, while the remaining fields go in the POST body. The game_id argument is used only in
	 * the URL.
	 */
	public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String u_id, String u_name, String game_id, String signed_data, String signature, String transaction_id, String payload, IGGSubscriptionNotifiedListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u_name", u_name);
		params.put("signed_data", signed_data);
		params.put("signature", signature);
		params.put("payload", payload);
		params.put("payment_type", paymentType.getName());

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(
						IGGServiceURLBuilderManager.sharedInstance()
								.getServiceURLBuilder(
										IGGSDKFundamental.sharedInstance().getApplication(),
										IGGRuleType.PMS,
										"/Android/Sub/notify?u_id=" + u_id + "&game_id=" + game_id + "&transaction_id=" + transaction_id
								)
				)
				.heads(headerDelegate.getHeaders())
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {

					// Reached only when error.code was 0; the IGGID comes from data.u_id. A
					// missing data object or field lands in the catch and is reported as base
					// 120503 with detail 5001.
					@Override
					public void onSuccess(JSONObject data) {
						try {
							IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
							result.state = IGGNotifySubscriptionResultState.SUCCESS;
							result.IGGID = data.getJSONObject("data").getString("u_id");

							listener.onResult(IGGException.noneException(), result, null);
						} catch (Exception ex) {
							onFail("120503", 5001);
						}
					}

					@Override
					public void onBusinessError(int errorCode, JSONObject data) {
						try {
							IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();

							// IGGID stays null on this path because the reply body is not read,
							// and no retry profile is passed.
							if (errorCode == 120413) {//订阅成功
								result.state = IGGNotifySubscriptionResultState.SUCCESS;
								listener.onResult(IGGException.noneException(), result, null);
							}else{
								result.state = IGGNotifySubscriptionResultState.FAIL;

								// Any other business code becomes a FAIL under base 120504
								// carrying the server code, plus the retry hints from
								// error.retryable and error.retry_interval. If either field is
								// absent, the catch below reports 120503 with no profile instead.
								IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
								retryProfile.isRetryable = data.getJSONObject("error").getBoolean("retryable");
								retryProfile.retryInterval = data.getJSONObject("error").getInt("retry_interval");

								listener.onResult(
										IGGExceptionUtils.instantiatedIGGException("120504", "20", errorCode),
										result,
										retryProfile);
							}
						} catch (Exception ex) {
							LogUtils.e(TAG, "", ex);
							onFail("120503", 5001);
						}
					}

					// Transport failures, including the 5001 the base class uses for unparsable
					// replies, are reported under base 120502.
					@Override
					public void onFail(int errorCode) {
						onFail("120502", errorCode);
					}

					// Builds the FAIL result shared by these error paths. The retry profile is
					// always null here, so on a first attempt the retrying wrapper passes the
					// result straight to its caller.
					private void onFail(String baseErrorCode, int errorCode) {
						IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
						result.state = IGGNotifySubscriptionResultState.FAIL;

						listener.onResult(
								IGGExceptionUtils.instantiatedIGGException(baseErrorCode, "20", errorCode),
								result,
								null);
					}
				});
		// A fresh IGGServiceCall is made per request from the application, game id and secret key
		// held by IGGSDKFundamental. It is invoked on the caller's thread, unlike in
		// getApprovalAppNotify.
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), null);
	}

	/**
	 * Asks whether product_id can be subscribed for u_id; all three values go as GET parameters.
	 */
	public void isSubscriptionAvailable(String u_id, String game_id, String product_id, IGGSubscriptionAvailableListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u_id", u_id);
		params.put("game_id", game_id);
		params.put("product_id", product_id);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(
						IGGServiceURLBuilderManager.sharedInstance()
								.getServiceURLBuilder(
										IGGSDKFundamental.sharedInstance().getApplication(),
										IGGRuleType.PMS,
										"/Trade/App/isSubscriptionAvailable"
								)
				)
				.heads(headerDelegate.getHeaders())
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {

					@Override
					public void onSuccess(JSONObject data) {
						try {
							// A reply without data.is_available, or with a value not readable as a
							// boolean, falls to the catch and is reported as base 120603.
							boolean isAvailable = data.getJSONObject("data").getBoolean("is_available");

							listener.onResult(IGGException.noneException(), isAvailable, null);
						} catch (Exception ex) {
							LogUtils.e(TAG, "", ex);

							remoteDataFormatErrorCallback();
						}
					}

					@Override
					public void onBusinessError(int errorCode, JSONObject data) {
						try {
							// Every business error reports isAvailable false under base 120604
							// with category 10, unlike the category 20 used elsewhere, plus the
							// server's retry hints.
							IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
							retryProfile.isRetryable = data.getJSONObject("error").getBoolean("retryable");
							retryProfile.retryInterval = data.getJSONObject("error").getInt("retry_interval");

							listener.onResult(
									IGGExceptionUtils.instantiatedIGGException("120604", "10", errorCode),
									false,
									retryProfile);
						} catch (Exception ex) {
							LogUtils.e(TAG, "", ex);
							remoteDataFormatErrorCallback();
						}
					}

					@Override
					public void onFail(int errorCode) {
						onFail("120502", errorCode);
					}

					private void onFail(String baseErrorCode, int errorCode) {
						listener.onResult(
								IGGExceptionUtils.instantiatedIGGException("120602", "20", 5001),
								false,
								null
						);
					}

					// Shared by both parse-failure paths, so a malformed success body and a
					// malformed error body give the same 120603 result with no profile.
					private void remoteDataFormatErrorCallback() {
						listener.onResult(IGGExceptionUtils.instantiatedIGGException("120603", "20", 5001), false, null);
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), null);
	}

	/**
	 * Builds and sends the request on NetworkExcutor, so this method returns before the request is
	 * made. The game id is read from IGGSDKFundamental when the task runs; it is not taken from a
	 * parameter.
	 */
	public void getApprovalAppNotify(final String code, final String iggId, final String itemId, final String quantity, final String currency, final String payload, final ApprovalAppNotifyListener listener) {
		NetworkExcutor.instance().execute(new Runnable(){

			@Override
			public void run() {
				String game_id = IGGSDKFundamental.sharedInstance().getGameId();

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("code", code);
				params.put("u_id", iggId);
				params.put("game_id", game_id);
				params.put("item_id", itemId);
				params.put("quantity", quantity);
				params.put("currency", currency);
				params.put("payload", payload);

				IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
						.serviceURLBuilder(
								IGGServiceURLBuilderManager.sharedInstance()
										.getServiceURLBuilder(
												IGGSDKFundamental.sharedInstance().getApplication(),
												IGGRuleType.PMS,
												"/approval/app/notify"
										)
						)
						.heads(headerDelegate.getHeaders())
						.parameters(params)
						.method(IGGServiceRequest.RequestMethod.POST)
						.requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {

							@Override
							public void onSuccess(JSONObject data) {
								listener.onComplete(IGGException.noneException());
							}

							// Business and transport errors are not told apart: both become an
							// exception whose code is the integer as text. For example, server
							// code 120413 gives "120413" and an unparsable reply gives "5001".
							@Override
							public void onBusinessError(int errorCode, JSONObject data) {
								listener.onComplete(IGGException.exception("" + errorCode));
							}

							@Override
							public void onFail(int errorCode) {
								listener.onComplete(IGGException.exception("" + errorCode));
							}
						});
				new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), null);
			}
		});
	}

	public static enum IGGNotifySubscriptionResultState {
		SUCCESS,
		FAIL
	}

	/**
	 * Result type of notifySubscription; IGGID is set only on the error.code 0 path.
	 */
	public static class IGGNotifySubscriptionResult {

		public IGGNotifySubscriptionResultState state;
		public String IGGID;

		public boolean isSuccess() {
			return state == IGGNotifySubscriptionResultState.SUCCESS;
		}
	}

	/**
	 * Hints copied from the error object of a business-error reply. The wrapper multiplies
	 * retryInterval by 1000 for postDelayed, so it is treated as seconds.
	 */
	public static class IGGRequestRetryProfile {
		public boolean isRetryable;
		public int retryInterval;
	}

	/**
	 * retryProfile is non-null only for business errors other than 120413 whose hints could be
	 * read.
	 */
	public interface IGGSubscriptionNotifiedListener {
		void onResult(IGGException exception, IGGNotifySubscriptionResult result, IGGRequestRetryProfile retryProfile);
	}

	/**
	 * isAvailable is false on every error path; retryProfile is non-null only for business errors
	 * with readable hints.
	 */
	public interface IGGSubscriptionAvailableListener {
		void onResult(IGGException exception, boolean isAvailable, IGGRequestRetryProfile retryProfile);
	}

	public interface ApprovalAppNotifyListener {

		void onComplete(IGGException exception);
	}

	/**
	 * Base class for the per-request listeners; it decodes the raw reply and routes it to one of
	 * the three abstract hooks.
	 */
	private static abstract class IGGServiceRequestFinishListenerWrapper implements IGGServiceRequest.IGGServiceRequestFinishListener {

		private static final String TAG = "RFListenerWrapper";

		@Override
		public void onFinished(IGGException exception, String jsonStr) {
			// When the transport succeeded, error.code picks the hook: 0 means success and
			// anything else a business error. A body that is not JSON, or that lacks error.code,
			// goes to onFail with 5001.
			if (!exception.isOccurred()) {

				try {
					JSONObject data = new JSONObject(jsonStr);
					int errorCode = data.getJSONObject("error").getInt("code");

					if (errorCode == 0) {
						onSuccess(data);
					} else {
						onBusinessError(errorCode, data);
					}
				} catch (Exception ex) {
					LogUtils.e(TAG, "", ex);
					onFail(5001);
				}
			} else {
				// On a transport failure the exception's code is passed on; it falls back to 0 if
				// it cannot be read as an integer.
				int code = 0;

				try {
					code = exception.getCodeInteger();
				} catch (Exception ex) {
					LogUtils.e(TAG, "", ex);
				}
				onFail(code);
			}
		}

		public abstract void onSuccess(JSONObject data);

		public abstract void onBusinessError(int errorCode, JSONObject data);

		public abstract void onFail(int errorCode);
	}
}
