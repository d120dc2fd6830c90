/*
 * Sends completed store purchases to a payment server as POST requests and reports the server's
 * reply to the caller through listener callbacks. Each of the three public submit overloads packs
 * its arguments into a SubmitParams, whose get() picks a parameter set by payment type, and
 * resolves a callback path with gateway(). It then passes both to a post method that builds an
 * IGGServiceRequest with headers from the shared deviceInfoHeaderDelegate. The request runs
 * through an IGGServiceCall built from the application, game id and secret key held by
 * IGGSDKFundamental. Each post method reads the JSON reply's "code" field and maps it onto its own
 * listener signature.
 */
package com.syvitia.sdk.payment.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentGateway {
	
	/**
	 * Passed unchanged to every SubmittalFinishedListener call; nothing in this class computes any
	 * other interval.
	 */
	public static final int DEFAULT_RETRY_INTERVAL = 30;
	private static final String TAG = "IGGPaymentGateway";
	/**
	 * Sent as protocol_version, and only in the SAMSUNG parameter set.
	 */
	private static final String SAMSUNG_PAY_WAY_VERSION = "5.0";
	
	/**
	 * Created once per gateway instance and reused for the headers of every request that instance
	 * posts.
	 */
	private IGGDeviceInfoHeaderDelegate deviceInfoHeaderDelegate;
	
	public IGGPaymentGateway(){
		deviceInfoHeaderDelegate = new IGGDeviceInfoHeaderDelegate();
	}

	/**
	 * Used for GOOGLE_PLAY, HUAWEI, SAMSUNG and BAZAAR purchases, whose parameters come from the
	 * clientPurchase object. The outcome reaches the caller only through listener, which is called
	 * once per reply.
	 */
	public void submit(IGGSDKConstant.PaymentType paymentType, final IGGPaymentClientPurchase clientPurchase, String gameID, String IGGID, String serverId, String payload, String chaId, final SubmittalFinishedListener listener){
		final SubmitParams submitParams = new SubmitParams(paymentType, clientPurchase, gameID, IGGID,serverId, payload, chaId);
		postPayGateWay(gateway(paymentType, gameID) , submitParams.get(), clientPurchase, listener);
	}

	/**********************带有补单功能的回调****************************************/

	public interface SubmittalFinishedListener{
		/**
		 * isSubmittalSuccess is true only when the server answered code 0, 1 or 2, and
		 * purchaseDeliveryState is non-null only in that case.
		 */
		void onIGGPurchaseSubmittalFinished(boolean isSubmittalSuccess, IGGPaymentDeliveryState purchaseDeliveryState, IGGPaymentClientPurchase clientPurchase, int retryInterval);
	}

	private void postPayGateWay(String gatewayStr, HashMap<String, String> params,
															final IGGPaymentClientPurchase clientPurchase, final SubmittalFinishedListener listener){
		IGGServiceRequest.Builder iggServiceRequestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(
						IGGServiceURLBuilderManager.sharedInstance()
								.getServiceURLBuilder(
										IGGSDKFundamental.sharedInstance()
												.getApplication(), IGGRuleType.PMS, gatewayStr))
				.heads(deviceInfoHeaderDelegate.getHeaders())
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException iggException, String s) {
						// A transport error, a null body or an empty body skips parsing and falls
						// through to the failure callback at the end.
						if (!iggException.isOccurred() && s != null && !s.equals("")) {
							try {
								JSONObject result = new JSONObject(s);
								// If "code" is absent, getString throws JSONException, which is
								// caught and leads to the failure callback.
								String code = result.getString("code");
								LogUtils.i(TAG, "code in result"+code);
								// Maps 0 to REQUEST_ACK, 1 to PROCESSING and 2 to DELIVERED. For
								// example, the body {"code":"1"} gives success with PROCESSING.
								// Any other code, such as "-1", leaves the try block and reaches
								// the failure callback.
								if(code.equals("0") || code.equals("1") || code.equals("2")){
									IGGPaymentDeliveryState deliveryState = IGGPaymentDeliveryState.REQUEST_ACK;
									// deliveryState starts as REQUEST_ACK, and each ternary
									// overwrites it only when its own code matches, so exactly one
									// state survives.
									deliveryState = code.equals("0")? IGGPaymentDeliveryState.REQUEST_ACK: deliveryState;
									deliveryState = code.equals("1")? IGGPaymentDeliveryState.PROCESSING: deliveryState;
									deliveryState = code.equals("2")? IGGPaymentDeliveryState.DELIVERED: deliveryState;
									listener.onIGGPurchaseSubmittalFinished(true, deliveryState, clientPurchase, DEFAULT_RETRY_INTERVAL);
									// Returning here stops the failure callback below from also
									// firing, so the listener is called only once.
									return;
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
							}

						}
						// Reached after a transport error, an empty body, unparsable JSON or an
						// unlisted code. The delivery state is null here.
						listener.onIGGPurchaseSubmittalFinished(false, null, clientPurchase, DEFAULT_RETRY_INTERVAL);
					}
				});

		IGGServiceCall iggServiceCall = new IGGServiceCall(
				IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(),
				IGGSDKFundamental.sharedInstance().getSecretKey());

		// The second argument is null, so the result is handled only by the finish listener set on
		// the builder.
		iggServiceCall.call(iggServiceRequestBuilder.build(), null);
	}
	/**********************带有补单功能的回调****************************************/


/**********************Amazon货币提交****************************************/

	public interface SubmittalAmazonOfPurchaseFinishedListener{
		/**
		 * purchaseToken echoes the receipt_id value that was sent, so the caller can match each
		 * reply to its purchase.
		 */
		void onIGGPurchaseSubmittalFinished(boolean isSubmittalSuccess,boolean isVerified, String purchaseToken);
	}

	/**
	 * purchaseToken is sent under both purchase_token and receipt_id. gameID is used only in the
	 * callback path.
	 */
	public void submit(String purchaseToken, String amazon_user_id, String gameID, String iggID, String sku, String serverId, String payload,
										 final SubmittalAmazonOfPurchaseFinishedListener listener){
		final SubmitParams submitParams = new SubmitParams(IGGSDKConstant.PaymentType.AMAZON, purchaseToken, amazon_user_id, gameID, iggID, sku,serverId, payload);
		postPayAmazon(gateway(IGGSDKConstant.PaymentType.AMAZON, gameID), submitParams.get(), listener);
	}

	private void postPayAmazon(String gatewayStr, final HashMap<String, String> params,
															final SubmittalAmazonOfPurchaseFinishedListener listener){
		IGGServiceRequest.Builder iggServiceRequestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(
						IGGServiceURLBuilderManager.sharedInstance()
								.getServiceURLBuilder(
										IGGSDKFundamental.sharedInstance()
												.getApplication(), IGGRuleType.PMS, gatewayStr))
				.heads(deviceInfoHeaderDelegate.getHeaders())
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException iggException, String s) {
						if (!iggException.isOccurred() && s != null && !s.equals("")) {
							try {
								JSONObject result = new JSONObject(s);
								String code = result.getString("code");
								LogUtils.i(TAG, "code in result"+code);
								// Code "0" gives (true, true) and code "-8" gives (true, false).
								// Every other code, a JSON error or a transport failure gives
								// (false, false).
								if (TextUtils.equals(code, "0")) {
									listener.onIGGPurchaseSubmittalFinished(true, true, params.get("receipt_id"));
									return;
								}else if(TextUtils.equals(code, "-8")){
									listener.onIGGPurchaseSubmittalFinished(true, false, params.get("receipt_id"));
									return;
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
							}

						}
						listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
					}
				});

		IGGServiceCall iggServiceCall = new IGGServiceCall(
				IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(),
				IGGSDKFundamental.sharedInstance().getSecretKey());

		iggServiceCall.call(iggServiceRequestBuilder.build(), null);
	}

	/**********************Amazon货币提交****************************************/



	/**********************Tstore货币提交****************************************/
	public interface SubmittalPurchaseFinishedListener{
		/**
		 * PaySingdata receives the signdata value that was sent with the request.
		 */
		void onIGGPurchaseSubmittalFinished(boolean isPaySubmittalSuccess,boolean isPayVerifySuccess,String PaySingdata);
	}

	public void submit(String gameID, String txid,String signdata, String iggID, String client_ver, String device_id,String serverId,String payload,
										 final SubmittalPurchaseFinishedListener listener){
		// signdata is stored in SubmitParams.receiptId and sent under the key signdata.
		final SubmitParams submitParams = new SubmitParams(IGGSDKConstant.PaymentType.TSTORE, txid, signdata, gameID, iggID,client_ver, device_id,serverId,payload);
		postPayTstore(gateway(IGGSDKConstant.PaymentType.TSTORE, gameID), submitParams.get(), listener);
	}

	private void postPayTstore(String gatewayStr, final HashMap<String, String> params,
															final SubmittalPurchaseFinishedListener listener){
		IGGServiceRequest.Builder iggServiceRequestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(
						IGGServiceURLBuilderManager.sharedInstance()
								.getServiceURLBuilder(
										IGGSDKFundamental.sharedInstance()
												.getApplication(), IGGRuleType.PMS, gatewayStr))
				.heads(deviceInfoHeaderDelegate.getHeaders())
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException iggException, String s) {
						if (!iggException.isOccurred() && s != null && !s.equals("")) {
							// Stays false unless the reply parses and code equals "0".
							boolean isPayTokenSubmittalSuccess = false;
							try {
								JSONObject result = new JSONObject(s);
								String code = result.getString("code");
								LogUtils.e(TAG,"code in result:"+code);
								isPayTokenSubmittalSuccess = code.equals("0");
							} catch (Exception e) {
								LogUtils.e(TAG, "", e);
								listener.onIGGPurchaseSubmittalFinished(true, false, params.get("signdata"));
								return;
							}
							// This try wraps the listener calls themselves. If the listener
							// throws, the exception is logged and the listener is called a second
							// time with (true, false).
							try {
								if(isPayTokenSubmittalSuccess){
									listener.onIGGPurchaseSubmittalFinished(true, true, params.get("signdata"));
								}else {
									listener.onIGGPurchaseSubmittalFinished(true, false, params.get("signdata"));
								}
							}catch (Exception ex){
								LogUtils.e(TAG,"",ex);
								listener.onIGGPurchaseSubmittalFinished(true, false, params.get("signdata"));
							}
						}else {
							// In every branch of this method the first argument is true, and only
							// code "0" sets the second to true.
							listener.onIGGPurchaseSubmittalFinished(true, false, params.get("signdata"));
						}
					}
				});

		IGGServiceCall iggServiceCall = new IGGServiceCall(
				IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(),
				IGGSDKFundamental.sharedInstance().getSecretKey());

		iggServiceCall.call(iggServiceRequestBuilder.build(), null);
	}
	/**********************Tstore货币提交****************************************/


	private String gateway(IGGSDKConstant.PaymentType payment,String gameID){
		// GOOGLE_PLAY and HUAWEI share one path. For example, BAZAAR with gameID "42" gives
		// "/cafebazaar/callback.php?gameid=42". The SAMSUNG path carries no game id, because
		// samsungParams sends gameid in the body instead. Any other type returns an empty path,
		// which is passed as-is to getServiceURLBuilder.
		switch (payment){
			case GOOGLE_PLAY:
			case HUAWEI:
				return "/android/callback.php?gameid="+gameID;
			case SAMSUNG:
				return "/samsung/app/notify";
			case BAZAAR:
				return "/cafebazaar/callback.php?gameid="+gameID;
			case AMAZON:
				return  "/amazon_mobile/callback.php?gameid="+gameID;
			case TSTORE:
				return "/tstore/callback.php?gameid="+gameID;
			default:
				return "";
		}
	}

	/**
	 * Holds the fields of all three submit flows. Each constructor fills only the fields of its
	 * own flow and leaves the rest null, and each parameter builder reads only the fields of its
	 * own type.
	 */
	private static class SubmitParams {
		private String payload;
		private IGGSDKConstant.PaymentType type;
		private IGGPaymentClientPurchase purchase;
		private String gameId;
		private String IGGId;
		private String serverId;
		private String chaId;
		private String amazonUserID;
		private String sku;
		private String receiptId;

		private String deviceId;
		private String clientVer;
		private String txId;

		/**
		 * purchase must be non-null for the GOOGLE_PLAY, HUAWEI, SAMSUNG and BAZAAR builders,
		 * which call methods on it without checking.
		 */
		public SubmitParams(IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase clientPurchase, String gameID, String IGGID, String serverId, String pay_load, String chaId){
			type = paymentType;
			purchase = clientPurchase;
			gameId = gameID;
			IGGId = IGGID;
			this.serverId = serverId;
			this.chaId = chaId;
			this.payload = pay_load;
		}


		/**
		 * The token passed in becomes receiptId, which amazonParams sends under two keys.
		 */
		public SubmitParams(IGGSDKConstant.PaymentType paymentType, String receiptIdAmazon, String amazon_user_id , String gameID, String IGGID,String sku, String serverId,String pay_load){
			this.type = paymentType;
			this.receiptId = receiptIdAmazon;
			this.amazonUserID = amazon_user_id;
			this.gameId = gameID;
			this.IGGId = IGGID;
			this.sku = sku;
			this.serverId = serverId;
			this.payload = pay_load;
		}

		/**
		 * signdata is kept in receiptId, the same field the Amazon flow uses, and tstoreParams
		 * sends it under the key signdata.
		 */
		public SubmitParams(IGGSDKConstant.PaymentType paymentType, String transaction_id, String signdata, String gameID, String IGGID, String client_ver,String device_id,String serverId,String pay_load){
			this.type = paymentType;
			this.txId = transaction_id;
			this.receiptId = signdata;
			this.gameId = gameID;
			this.IGGId = IGGID;
			this.clientVer = client_ver;
			this.deviceId = device_id;
			this.serverId = serverId;
			this.payload = pay_load;
		}

		/**
		 * A payment type outside these five cases leaves the map empty, so the request is posted
		 * with no parameters.
		 */
		public HashMap<String, String> get(){
			HashMap<String, String> result = new HashMap<String, String>();
			switch (type){
				case GOOGLE_PLAY:
				case HUAWEI:
					result.putAll(googlePlayOrHuaweiParams());
					break;
				case SAMSUNG:
					result.putAll(samsungParams());
					break;
				case BAZAAR:
					result.putAll(bazaarParams());
					break;
				case AMAZON:
					result.putAll(amazonParams());
					break;
				case TSTORE:
					result.putAll(tstoreParams());
					break;
			}
			return result;
		}

		/**
		 * Null fields such as chaId are stored as null values, which HashMap allows. payment_type
		 * is the only key here that tells GOOGLE_PLAY apart from HUAWEI, since both post to the
		 * same path.
		 */
		private HashMap<String, String> googlePlayOrHuaweiParams(){
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("signed_data", purchase.getOriginalJson());
			result.put("signature", purchase.getSignature());
			result.put("server_id", serverId);
			result.put("cha_id", chaId);
			result.put("u_id", IGGId);
			result.put("payment_type",type.getName());

			result.put("payload", payload);

			return result;
		}
		
		/**
		 * Sends gameid in the body, along with the purchase id and the fixed protocol version,
		 * instead of signed data and a signature.
		 */
		private HashMap<String, String> samsungParams(){
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("gameid", gameId);
			result.put("u_id", IGGId);
			result.put("server_id", serverId);
			result.put("cha_id", chaId);
			result.put("protocol_version", SAMSUNG_PAY_WAY_VERSION);
			result.put("purchase_id", purchase.getPurchaseId());


			result.put("payload", payload);
			return result;
		}

		/**
		 * The same keys as googlePlayOrHuaweiParams except payment_type.
		 */
		private HashMap<String, String> bazaarParams(){
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("signed_data", purchase.getOriginalJson());
			result.put("signature", purchase.getSignature());
			result.put("server_id", serverId);
			result.put("cha_id", chaId);
			result.put("u_id", IGGId);

			result.put("payload", payload);

			return result;
		}

		/**
		 * receiptId is sent twice, under purchase_token and receipt_id, and v is fixed at "2".
		 * Unlike u_id and payload, server_id and the sku/product_id pair are added only when
		 * non-null, so otherwise those keys are absent rather than null.
		 */
		private HashMap<String, String> amazonParams(){
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("purchase_token", receiptId);
			result.put("receipt_id", receiptId);
			result.put("amazon_user_id", amazonUserID);
			result.put("v", "2");

			result.put("payload", payload);
			LogUtils.i(TAG, "payload:"+payload);

			if(this.serverId!=null){
				result.put("server_id", serverId);//服务器ID
			}
			// When present, sku fills two keys with the same value.
			if(this.sku!=null){
				result.put("sku", sku);
				result.put("product_id", sku);
			}


			result.put("u_id", IGGId);//IGGid

			return result;
		}


		/**
		 * client_ver, device_id and server_id are replaced by an empty string when null. For
		 * example, a null deviceId sends device_id as an empty string. txid, signdata, u_id and
		 * payload are put as given, nulls included.
		 */
		private HashMap<String, String> tstoreParams(){
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("txid", txId);
			result.put("signdata", receiptId);
			result.put("u_id", IGGId);
			result.put("payload", payload);

			if(this.clientVer==null){
				result.put("client_ver","");
			}else{
				result.put("client_ver", this.clientVer);
			}

			if(this.deviceId==null){
				result.put("device_id","");
			}else{
				result.put("device_id", this.deviceId);
			}

			if(this.serverId==null){
				result.put("server_id","");
			}else {
				result.put("server_id", this.serverId);
			}
			return result;
		}
	}
}
