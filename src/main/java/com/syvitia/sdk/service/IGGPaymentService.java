/*
 * Sends the SDK's payment requests and turns each JSON reply into a callback. Each public method
 * builds a query URL or parameter map, sends it asynchronously through the single shared IService,
 * and reports through its own listener interface. The methods follow one error scheme: a transport
 * failure is passed on unchanged, a non-zero server code becomes an IGGException carrying that
 * code as text, and a reply that cannot be parsed is reported as PAYMENT_RETURN_HANDLE_ERROR.
 * Apart from construction, no call order is required, and the methods share no state other than
 * the service.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品服务
 */
public class IGGPaymentService {

	private static String TAG = "IGGPaymentService" ;
	/**
	 * Created once in the constructor and used for every request, so the string-content cache
	 * interceptor applies to every call made through this class.
	 */
	private IService service;

	/**
	 * Receives the raw catalog body, which is not checked here; the string is null whenever the
	 * exception is set.
	 */
	public interface PaymentItemsListener {
		void onPaymentItemsLoadFinished(IGGException exception, String responseString);
	}

	/**
	 * Receives the catalog already parsed into items; the list is null whenever the exception is
	 * set.
	 */
	public interface PaymentItemsListListener {
		void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> list);
	}

	public interface PaymentItemsOrdersSerialListener {
		void onPaymentItemsOrdersSerialFinished(IGGException exception, String orderSerial);
	}

	/**
	 * On a server error, data carries the reply's "error" value rather than payload data.
	 */
	public interface PaymentAdvanceOrderDataListener {
		void onPaymentLoadDataFinished(IGGException exception, boolean success, String data);

	}

	/**
	 * On any failure all three strings are empty rather than null.
	 */
	public interface PaymentOrdersNoListener {
		void onPaymentOrdersNoLoadFinished(IGGException exception, String orderNum, String sign, String notifyUrl);
	}

	public interface ApprovalAppNotifyListener {
		void onComplete(IGGException exception);
	}

	public interface PaymentLimitStateWithPriorityListener {
		void onPaymentLimitStateFinished(IGGException exception, IGGPaymentLimitStateResult result);
	}

	public interface IGGPaymentLimitStateListener {
		void onPaymentLimitStateFinished(IGGException exception, List<IGGPaymentLimitStateResult> list);
	}

	/**
	 * Reported when a reply arrives but cannot be read, such as a missing key or a wrong type, so
	 * callers can tell it apart from codes the server sends.
	 */
	private static final int PAYMENT_RETURN_HANDLE_ERROR = 100001;

	public IGGPaymentService() {
		this.service = Factory.serviceFactory().createService();
		this.service.addHTTPInterceptor(new IGGStringContentCacheInterceptor());
	}

	/**
	 * Fixes anti-addiction to enabled (1) over a "month" range and takes the quota from
	 * restriction.getMonthly(). The caller gets one result: the first entry flagged as limited, or
	 * a synthesized "no limitation" result. A null restriction throws before any request is sent.
	 */
	public void requestLimitState(String mId, String gId, int pId, IGGPurchaseRestriction restriction,
			boolean fromStandby, final PaymentLimitStateWithPriorityListener listener) {

		// fromStandby chooses the standby endpoint over the primary one; both get the same query
		// string.
		String API = fromStandby ? IGGURLHelper.getStandbyPaymentLimitStateAPI() : IGGURLHelper.getPaymentLimitStateAPI();
		int anti_addiction_enabled = 1;
		String anti_addiction_time_range = "month";
		String urlString = API + "?m_id=" + mId + "&g_id=" + gId + "&pc_id=" + pId + "&anti_addiction_enabled="
				+ anti_addiction_enabled + "&anti_addiction_time_range=" + anti_addiction_time_range
				+ "&anti_addiction_pcq=" + restriction.getMonthly();
		// Uses 5000 ms for both timeouts and sends device-info headers.
		this.service.getRequest(urlString, null, 5000, 5000, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				// With no listener, the reply is dropped without being parsed.
				if (listener == null) {
					return;
				}
				if (!exception.isOccurred()) {
					LogUtils.i(IGGPaymentService.TAG, "responseString:" + responseString);
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						int errorCode = jsonObject.getJSONObject("error").getInt("code");
						// The value is unused, but a missing error.message still throws and ends
						// in the catch below as 100001.
						jsonObject.getJSONObject("error").getString("message");

						if (errorCode == 0) {

							JSONArray dataArray = jsonObject.getJSONArray("data");
							int length = dataArray.length();
							for (int index = 0; index < length; index++) {
								JSONObject obj = dataArray.getJSONObject(index);
								IGGPaymentLimitStateResult item = new IGGPaymentLimitStateResult();

								IGGPaymentPurchaseLimitation limitation = null;
								// Server types map as 10 to user, 11 to run-out-of-quota and 20 to
								// device; any other number maps to None, so new server types do
								// not fail parsing.
								switch (obj.getInt("type")) {
									case 10:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
										break;
									case 11:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
										break;
									case 20:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
										break;
									default:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
										break;
								}

								item.setLimitation(limitation);
								item.setLimit(obj.getBoolean("limit"));
								item.setMessage(obj.getString("message"));

								// The first limited entry ends the loop, and later entries are
								// never read. For example, data [{type 10, limit false}, {type 20,
								// limit true}] reports a Device limitation.
								if (item.isLimit() == true) {
									listener.onPaymentLimitStateFinished(IGGException.noneException(), item);
									return;
								}

							}

							// Reached when no entry is limited, including an empty data array, so
							// the listener still gets a non-null "not limited" result.
							IGGPaymentLimitStateResult item = new IGGPaymentLimitStateResult();
							item.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone);
							item.setLimit(false);
							item.setMessage("");

							listener.onPaymentLimitStateFinished(IGGException.noneException(), item);
						} else {
							// A non-zero code such as 5 becomes IGGException.exception("5") with a
							// null result.
							listener.onPaymentLimitStateFinished(IGGException.exception("" + errorCode), null);
						}

					} catch (Exception e) {
						LogUtils.e(IGGPaymentService.TAG,"",e);
						// Catches any Exception, including a null reply body or a malformed entry,
						// and reports 100001.
						listener.onPaymentLimitStateFinished(IGGException.exception("" + PAYMENT_RETURN_HANDLE_ERROR), null);
					}

				} else {
					// Transport failures reach the listener unchanged, with a null result.
					listener.onPaymentLimitStateFinished(exception, null);
				}
			}
		});
	}

	/**
	 * Unlike the other overload, the caller sets the enabled flag and the quota, no time range is
	 * sent, and every entry is returned in server order.
	 */
	public void requestLimitState(String mId, String gId, int pId, int antiAddictionEnabeld,
			float antiAddictionPcq, boolean fromStandby, final IGGPaymentLimitStateListener listener) {

		String API = fromStandby ? IGGURLHelper.getStandbyPaymentLimitStateAPI() : IGGURLHelper.getPaymentLimitStateAPI();
		// The float quota is concatenated as Java prints it, so 30f is sent as "30.0".
		String urlString = API + "?m_id=" + mId + "&g_id=" + gId + "&pc_id=" + pId + "&anti_addiction_enabled="
				+ antiAddictionEnabeld + "&anti_addiction_pcq=" + antiAddictionPcq;

		this.service.getRequest(urlString, null, 5000, 5000, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				if (listener == null) {
					return;
				}
				if (!exception.isOccurred()) {
					LogUtils.i(IGGPaymentService.TAG, "responseString:" + responseString);
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						int errorCode = jsonObject.getJSONObject("error").getInt("code");
						jsonObject.getJSONObject("error").getString("message");

						if (errorCode == 0) {

							List<IGGPaymentLimitStateResult> resultList = new ArrayList<IGGPaymentLimitStateResult>();

							JSONArray jsonArray = jsonObject.getJSONArray("data");
							int length = jsonArray.length();
							for (int index = 0; index < length; index++) {
								JSONObject obj = jsonArray.getJSONObject(index);
								IGGPaymentLimitStateResult item = new IGGPaymentLimitStateResult();

								IGGPaymentPurchaseLimitation limitation = null;
								switch (obj.getInt("type")) {
									case 10:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
										break;
									case 11:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
										break;
									case 20:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
										break;
									default:
										limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
										break;
								}

								item.setLimitation(limitation);
								item.setLimit(obj.getBoolean("limit"));
								item.setMessage(obj.getString("message"));

								// Each entry is kept whatever its limit flag, so the caller
								// decides which ones matter.
								resultList.add(item);

							}

							// An empty data array gives an empty list, not null.
							listener.onPaymentLimitStateFinished(IGGException.noneException(), resultList);
						} else {
							listener.onPaymentLimitStateFinished(IGGException.exception("" + errorCode), null);
						}

					} catch (Exception e) {
						LogUtils.e("","",e);
						listener.onPaymentLimitStateFinished(IGGException.exception("" + PAYMENT_RETURN_HANDLE_ERROR), null);
					}

				} else {
					listener.onPaymentLimitStateFinished(exception, null);
				}
			}
		});

	}

	public void loadItems(String m_id, String p_name, PaymentItemsListener listener) {
		// Defaults to using the cache.
		loadItems(m_id, p_name, true, listener);
	}

	public void loadItems(String m_id, String p_name, boolean useCache, final PaymentItemsListener listener) {
		// While compliance review is on, the caller's channel is replaced with "approval". That
		// also selects the 15000 ms timeouts below, because "approval" is not one of the fast
		// channels.
		if (IGGSDKFundamental.sharedInstance().inComplianceReview()) {
			LogUtils.e(TAG, "合规性审查中，使用送审渠道");
			p_name = "approval";
		}

		String API = IGGURLHelper.getProductAPI();
		String urlString = API + "?m_id=" + m_id + "&g_id="
				+ IGGSDKFundamental.sharedInstance().getGameId() + "&p_name=" + p_name + "&limitcheck=1" + "&version=3";
		int connectTimeout;
		int readTimeout;
		// The three listed channels get 4000 ms to connect and 6000 ms to read, and every other
		// channel gets 15000 ms for both. A null p_name throws here unless compliance review
		// replaced it.
		if (p_name.equals("android") || p_name.equals("amazonmobile")
				|| p_name.equals("samsung")) {
			connectTimeout = 4000;
			readTimeout = 6000;
		} else {
			connectTimeout = 15000;
			readTimeout = 15000;
		}

		// useCache is handed to the service together with the timeouts; this class does no caching
		// itself.
		this.service.getRequest(urlString, null, connectTimeout, readTimeout, useCache, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				if (listener != null) {
					if (!exception.isOccurred()) {
						LogUtils.i(IGGPaymentService.TAG, "responseString:" + responseString);
						listener.onPaymentItemsLoadFinished(exception, responseString);
					} else {
						listener.onPaymentItemsLoadFinished(exception, null);
					}
				}
			}
		});

	}

	/**
	 * Builds on the cached loadItems and parses data.card_data into items. This path does not
	 * check the listener for null.
	 */
	public void loadItemsList(String m_id, String p_name, final PaymentItemsListListener listener) {
		loadItems(m_id, p_name, new PaymentItemsListener() {

			@Override
			public void onPaymentItemsLoadFinished(IGGException exception, String responseString) {
				if (exception.isOccurred()) {
					listener.onPaymentItemsLoadFinished(exception, null);
				} else {
					ArrayList<IGGGameItem> itemsArray = new ArrayList<IGGGameItem>();
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						int errorCode = jsonObject.getJSONObject("error").getInt("code");
						if (errorCode == 0) {
							// card_data is read as a string and then parsed a second time as a
							// JSON array.
							JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("card_data"));
							for (int i = 0; i < jsonArray.length(); i++) {
								IGGGameItem item = IGGGameItem.createFromJSON(jsonArray.getJSONObject(i));
								itemsArray.add(item);
							}

						} else {
							// A non-zero code ends the call here so that the list is not delivered
							// as well.
							listener.onPaymentItemsLoadFinished(IGGException.exception("" + errorCode), null);
							return;
						}
					} catch (JSONException e) {
						LogUtils.e(IGGPaymentService.TAG, "", e);
						listener.onPaymentItemsLoadFinished(IGGException.exception("" + PAYMENT_RETURN_HANDLE_ERROR), null);
						return;
					}

					// On success the original no-error exception is passed on together with the
					// parsed items.
					listener.onPaymentItemsLoadFinished(exception, itemsArray);
				}
			}
		});
	}

	/**
	 * Sends parameters on a GET request with the default timeouts. Success requires a top-level
	 * "code" equal to "0", and the serial is read from "sn". A non-zero code becomes the exception
	 * code.
	 */
	public void getOrdersSerialNumber(String channelId, String userId, int itemId, int amount, String currency, String characterId,
			String serverId, String payload, final PaymentItemsOrdersSerialListener listener) {

		// The endpoint depends on the channel id, so each channel's orders go to its own URL.
		String urlString = IGGURLHelper.getProductOrderNumberAPI(channelId);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u_id", userId);
		params.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
		// Numeric fields are turned into decimal strings, so item 42 is sent as "42".
		params.put("item_id", itemId + "");
		params.put("amount", amount + "");
		params.put("currency", currency);
		params.put("cha_id", characterId);
		params.put("server_id", serverId);
		params.put("payload", payload);
		// Uses the service's default timeouts and headers. The callback below does not check the
		// listener for null.
		this.service.getRequest(urlString, params, new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				if (!exception.isOccurred()) {
					try {
						
						LogUtils.i(IGGPaymentService.TAG, "responseString:" + responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						if (jsonObject.getString("code").equals("0")) {
							String serial = jsonObject.getString("sn");
							listener.onPaymentItemsOrdersSerialFinished(exception, serial);
						} else {
							listener.onPaymentItemsOrdersSerialFinished(IGGException.exception(jsonObject.getString("code")), null);
						}

					} catch (Exception e) {
						LogUtils.e("","",e);
						listener.onPaymentItemsOrdersSerialFinished(IGGException.exception("" + PAYMENT_RETURN_HANDLE_ERROR), null);
					}

				} else {
					listener.onPaymentItemsOrdersSerialFinished(exception, null);
				}
			}
		});
	}

	public void getBlueOrdersSerialNumber(String userID, int itemID, int amount, String currency, String characterId,
			String serverId, String payload, final PaymentItemsOrdersSerialListener listener) {
		// Same flow as getOrdersSerialNumber, with the channel fixed to "BlueMobile".
		getOrdersSerialNumber("BlueMobile", userID, itemID, amount, currency, characterId, serverId,
				payload, listener);
	}

	/**
	 * A Samsung-specific endpoint with its own parameter names (gameid, characterId, serverId) and
	 * a string item id; the serial is read from "data", not "sn".
	 */
	public void getSamsungOrdersSerialNumber(String userID, String itemID, String characterId,
			String serverId, final PaymentItemsOrdersSerialListener listener) {

		String urlString = IGGURLHelper.getSamsungOrderNumberAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", IGGSDKFundamental.sharedInstance().getGameId());
		params.put("u_id", userID);
		params.put("item_id", itemID);
		params.put("characterId", characterId);
		params.put("serverId", serverId);
		this.service.getRequest(urlString, params, new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {

				if (!exception.isOccurred()) {
					try {
						
						LogUtils.i(IGGPaymentService.TAG, "responseString:" + responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						String resultStr = jsonObject.getString("code");

						if (resultStr.equals("0")) {
							String serial = jsonObject.getString("data");
							listener.onPaymentItemsOrdersSerialFinished(exception, serial);
						} else {
							// The top-level code string itself becomes the exception code.
							listener.onPaymentItemsOrdersSerialFinished(IGGException.exception(resultStr), null);
						}

					} catch (Exception e) {
						LogUtils.e(IGGPaymentService.TAG,"",e);
						listener.onPaymentItemsOrdersSerialFinished(IGGException.exception("" + PAYMENT_RETURN_HANDLE_ERROR), null);
					}

				} else {
					listener.onPaymentItemsOrdersSerialFinished(exception, null);
				}
			}
		});
	}

	/**
	 * Posts the order fields as a form and hands back the reply's "data" value as a string for the
	 * caller to use.
	 */
	public void getWeChatOrder(String iggid, String itemId, String itemName, String unitPrice, String quantity,
			String payload, final PaymentAdvanceOrderDataListener listener) {

		String gid = IGGSDKFundamental.sharedInstance().getGameId();
		String API = IGGURLHelper.getWeiXinPayAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", gid);
		params.put("iggid", iggid);
		params.put("itemId", itemId);
		params.put("itemName", itemName);
		params.put("unitPrice", unitPrice);
		params.put("quantity", quantity);
		params.put("payload", payload);

		this.service.postRequest(API, params, new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				if (!exception.isOccurred()) {
					try {
						LogUtils.i(IGGPaymentService.TAG, "responseString:" + responseString);

						JSONObject jsonObject = new JSONObject(responseString);
						// Here the result code sits under error.code and is compared as a string.
						String code = jsonObject.getJSONObject("error").getString("code");
						if (code.equals("0")) {
							String data = jsonObject.getString("data");
							listener.onPaymentLoadDataFinished(IGGException.noneException(), true, data);
						} else {
							// The failure payload is the "error" value read as a string, not only
							// its message.
							String message = jsonObject.getString("error");
							listener.onPaymentLoadDataFinished(IGGException.exception(code), false, message);
						}

					} catch (Exception e) {
						LogUtils.e(IGGPaymentService.TAG,"",e);
						listener.onPaymentLoadDataFinished(IGGException.exception("" + PAYMENT_RETURN_HANDLE_ERROR), false, null);
					}
				} else {
					listener.onPaymentLoadDataFinished(exception, false, null);
				}
			}
		});
	}

	/**
	 * Posts the order and returns the order number, a URL-encoded signature and the notify URL;
	 * the orderInfo in the reply is only logged.
	 */
	public void getAlipayOrder(String iggid, String itemId, String itemName, String unitPrice, String quantity,
			String orderInfo, String payload, final PaymentOrdersNoListener listener) {

		String gid = IGGSDKFundamental.sharedInstance().getGameId();
		String API = IGGURLHelper.getAlipayAPI();
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("gid", gid);
		params.put("iggid", iggid);
		params.put("itemId", itemId);
		params.put("itemName", itemName);
		params.put("unitPrice", unitPrice);
		params.put("quantity", quantity);
		params.put("orderInfo", orderInfo);
		params.put("payload", payload);

		this.service.postRequest(API, params, new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				// Logged before the exception is checked, so a transport failure logs a null body.
				LogUtils.d(IGGPaymentService.TAG, "responseString:" + responseString);
				if (!exception.isOccurred()) {
					try {
						JSONObject jsonObj = new JSONObject(responseString);
						String orderStatus = jsonObj.getJSONObject("error").getString("code");

						if (orderStatus != null && orderStatus.equals("0")) {
							JSONObject jsonData = jsonObj.getJSONObject("data");
							String sign = jsonData.getString("sign");
							LogUtils.d(IGGPaymentService.TAG, "返回签名(JSONObject):" + sign);

							try {
								// The signature is URL-encoded as UTF-8 before it is returned.
								// Java always supports UTF-8, so the catch branch below does not
								// run in practice.
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								LogUtils.e("","",e);
							}

							String orderNo = jsonData.getString("orderNo");
							String notifyUrl = jsonData.getString("notifyUrl");
							String resultOrderInfo = jsonData.getString("orderInfo");
							LogUtils.d(IGGPaymentService.TAG, "返回签名(encode):" + sign);
							LogUtils.d(IGGPaymentService.TAG, "返回订单号:" + orderNo);
							LogUtils.d(IGGPaymentService.TAG, "接口返回的orderInfo:" + resultOrderInfo);

							listener.onPaymentOrdersNoLoadFinished(IGGException.noneException(), orderNo, sign, notifyUrl);
						} else {
							// The server's error.code becomes the exception code, and the strings
							// are empty.
							listener.onPaymentOrdersNoLoadFinished(IGGException.exception(orderStatus), "", "", "");
						}
					} catch (JSONException jsonException) {
						LogUtils.e("","",jsonException);
						listener.onPaymentOrdersNoLoadFinished(IGGException.exception(PAYMENT_RETURN_HANDLE_ERROR+""), "", "", "");
					}
				} else {
					listener.onPaymentOrdersNoLoadFinished(exception, "", "", "");
				}
			}
		});
	}

	public void getApprovalAppNotify(String m_id, String p_name, String orderId, String price, String itemId,
			String extra, final ApprovalAppNotifyListener listener) {
		// Each call creates a new gateway and passes its result on unchanged; the listener is not
		// checked for null.
		IGGNewPaymentGateway gateway = new IGGNewPaymentGateway();
		gateway.getApprovalAppNotify(m_id, p_name, orderId, price, itemId, extra, new IGGNewPaymentGateway
				.ApprovalAppNotifyListener() {
			@Override
			public void onComplete(IGGException exception) {
				listener.onComplete(exception);
			}
		});
	}
}
