/*
 * Connects the store's IAP helper to the IIGGPaymentClient interface and turns each helper result
 * code into an IGGException for the caller's listener. A purchase first asks the payment service
 * for an order serial number, built from the SKU and the server and character ids in the payload.
 * It then starts the store payment with that serial as the pass-through value and checks that the
 * same value comes back. Owned-item queries, consumption and SKU lookups each forward to the
 * helper. The instances share the helper, created by init or on demand, and a purchase flag that
 * allows one purchase at a time.
 */
package com.syvitia.sdk.payment.flow.client.samsung;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SamsungPaymentClient implements IIGGPaymentClient {
	private static final String TAG = "SamsungPaymentClient";
	/**
	 * Applied to the helper in iapHelperInit; being static and non-final, the one value is shared
	 * by every instance.
	 */
	private static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
	private Activity activity;
	private IGGPaymentService paymentService;
	/**
	 * Set by init and called only through onInitialized.
	 */
	private IGGPaymentClientInitializeListener paymentClientInitializeListener;
	// 1 = idle, 2 = running, 3 = finished
	private int initState = 1;
	// 4 = running, 5 = complete
	private int purchaseState = 5;
	/**
	 * Listener of the purchase now in progress, replaced by each purchase that is accepted;
	 * onPurchasesUpdated reports to it.
	 */
	private IGGPaymentClientPurchasedListener purchasedListener;

	/**
	 * Stays null until iapHelperInit runs. queryPurchases, consume and querySkuDetails create it
	 * on demand, but purchaseFlow uses it directly, so init must run before a purchase.
	 */
	private IapHelper iapHelper = null;

	/**
	 * Keeps the activity for creating the helper later and builds this client's own payment
	 * service.
	 */
	public SamsungPaymentClient(Activity activity) {
		this.activity = activity;
		paymentService = new IGGPaymentService();
	}

	@Override
	public void init(IGGPaymentClientInitializeListener listener) {
		// After the first call the state is 3, so any later call only logs a warning and returns
		// without calling the new listener.
		if (initState == 3 ||
				initState == 2) {
			LogUtils.w(TAG, "Developer Error!");
			return;
		}
		initState = 2;
		this.paymentClientInitializeListener = listener;

		// Helper setup runs synchronously, so the state moves straight to finished and init always
		// reports success.
		iapHelperInit();
		initState = 3;
		onInitialized(IGGException.noneException());
	}

	/**
	 * A null listener is allowed; the result is then dropped.
	 */
	private void onInitialized(IGGException exception) {
		if (null != this.paymentClientInitializeListener) {
			this.paymentClientInitializeListener.onInitialized(exception);
		}
	}
	/**
	 * Logs the mode, gets the helper for the stored activity and sets its operation mode; calling
	 * it again replaces the field with whatever getInstance returns.
	 */
	private void iapHelperInit(){
		LogUtils.d(TAG, "IAP_MODE:"+IAP_MODE.name());
		iapHelper = IapHelper.getInstance(activity);
		iapHelper.setOperationMode(IAP_MODE);
	}
	@Override
	public void purchaseFlow(final String sku, String skuType,
							 String accountId, final String developPayload,
							 IGGPaymentClientPurchasedListener listener) {
		LogUtils.d(TAG, "purchaseFlow developPayload:"+developPayload);

		// Allows one purchase at a time: while one is running, the new caller gets the "-2"
		// exception at once and the earlier listener stays in place.
		if (purchaseState == 4) {
			listener.onPurchased(IGGException
					.exception("-2"),
					null);
			return;
		}
		// Set before the order-number request, so the server round trip also counts as running;
		// onPurchasesUpdated resets it to 5 on every outcome.
		purchaseState = 4;
		purchasedListener = listener;

		this.getOrderSign(sku, developPayload,
				new IGGPaymentOrderSignListener() {

					@Override
					public void onPaymentOrderSignFinished(IGGException exception,
														   final String orderNumber){
						// A failed request or an empty serial ends the purchase with 120904/20 and
						// never starts a store payment.
						if (!exception.isNone()
								|| TextUtils.isEmpty(orderNumber)) {
							onPurchasesUpdated(
									IGGExceptionUtils
											.instantiatedIGGException(
													"120904",
													"20"),
									null);
							return;
						}
						LogUtils.d(TAG, "Samsung pay orderNumber:"+orderNumber);
						// The order number is sent as the pass-through parameter, which the
						// success branch compares against the value the store returns.
						iapHelper.startPayment(sku, orderNumber, false, new OnPaymentListener() {
							@Override
							public void onPayment(ErrorVo errorVO, PurchaseVo purchaseVo) {
								if (errorVO != null){
									LogUtils.d(TAG,errorVO.dump());
									// Success is accepted only after the pass-through check; a
									// mismatch is reported as 120908/10 with no purchases.
									if (errorVO.getErrorCode() == HelperDefine.IAP_ERROR_NONE) {
										LogUtils.d(TAG,"Samsung pay queryPurchases IAP_ERROR_NONE"+orderNumber+"===="+purchaseVo.getPassThroughParam());
										// the order number is passed through the payment and must come back unchanged
										if (orderNumber == null
												|| purchaseVo
												.getPassThroughParam() == null
												|| !orderNumber
												.equals(purchaseVo
														.getPassThroughParam())) {
											LogUtils.e(TAG,
													"passThroughParam is mismatched!");
											onPurchasesUpdated(IGGExceptionUtils
															.instantiatedIGGException(
																	"120908",
																	"10"),
													null);
											return;
										}
										// Wraps the single purchase in a list so that
										// convertPurchases can build the listener's result.
										List<PurchaseVo> purchases = new ArrayList<>();
										purchases.add(purchaseVo);
										onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchases));
										return;
									}else if (errorVO.getErrorCode() == HelperDefine.IAP_PAYMENT_IS_CANCELED) {
										LogUtils.d(TAG, "Samsung pay queryPurchases IAP_PAYMENT_IS_CANCELED "+errorVO.getErrorCode());
										onPurchasesUpdated(IGGException
														.exception("-3"),
												null);
										return;
									}else if (errorVO.getErrorCode() == HelperDefine.IAP_ERROR_ANOTHER_OPERATION_RUNNING) {
										LogUtils.e(TAG,"Samsung pay queryPurchases IAP_ERROR_ANOTHER_OPERATION_RUNNING "+errorVO.getErrorCode());
										onPurchasesUpdated(IGGException
														.exception("-4"),
												null);
										return;
									}else {
										LogUtils.d(TAG,"Samsung pay queryPurchases Other Error "+errorVO.getErrorCode());
										onPurchasesUpdated(IGGExceptionUtils
														.instantiatedIGGException(
																"120907",
																"10" , errorVO.getErrorCode()), null);
										return;
									}
								} else {
									// A callback with no ErrorVo at all is reported as 120901/10.
									onPurchasesUpdated(
											IGGExceptionUtils
													.instantiatedIGGException(
															"120901",
															"10"),
											null);
								}
							}
						});
					}
				});

	}


	/**
	 * The finally block resets the purchase state even if the listener throws, so a failing
	 * listener cannot block every later purchase.
	 */
	private void onPurchasesUpdated(IGGException exception,
			List<IGGPaymentClientPurchase> purchases) {
		try {
			if (null != purchasedListener) {
				purchasedListener.onPurchased(exception, purchases);
			}
		} finally {
			purchaseState = 5;
		}
	}
	/**
	 * A null input gives null. A purchase whose conversion throws is logged and dropped, so three
	 * purchases with one failure give a list of two.
	 */
	private List<IGGPaymentClientPurchase> convertPurchases(
			List<PurchaseVo> purchases) {
		if (purchases == null) {
			return null;
		}
		List<IGGPaymentClientPurchase> result = new ArrayList<IGGPaymentClientPurchase>();
		for (PurchaseVo p : purchases) {
			try {
				result.add(new IGGPaymentClientPurchase(p));
			} catch (Exception e) {
				LogUtils.e(TAG, "Convert Purchases", e);
			}
		}
		return result;
	}
	@Override
	public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
		LogUtils.d(TAG, "Samsung pay queryPurchases");
		// Creates the helper on demand so the query also works before init.
		if(iapHelper == null){
			iapHelperInit();
		}
		LogUtils.d(TAG, "Samsung pay queryPurchases iapHelper != null");
		iapHelper.getOwnedList("item", new OnGetOwnedListListener() {
			@Override
			public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedProductList) {
				if (errorVO != null) {
					LogUtils.d(TAG,"Samsung iapHelper.getOwnedList errorVO.getErrorCode():" + errorVO.getErrorCode());
				}
				// On success only consumable owned products are reported; when none are owned or
				// none are consumable, the listener gets success with a null list rather than an
				// empty one.
				if (errorVO != null
						&& errorVO.getErrorCode() == HelperDefine.IAP_ERROR_NONE) {
					if (ownedProductList != null && ownedProductList.size() > 0) {
						LogUtils.d(TAG,"Samsung iapHelper.getOwnedList size:" + ownedProductList.size());
						List<OwnedProductVo> consumableProducts = new ArrayList<>();
						for (OwnedProductVo product : ownedProductList) {
							LogUtils.d(TAG,"Samsung iapHelper.getOwnedList product:" + product.getJsonString());
							if(product.getIsConsumable()){
								LogUtils.d(TAG,"Samsung iapHelper.getOwnedList Consumable product:" + product.getJsonString());
								consumableProducts.add(product);
							}
						}
						if (consumableProducts.size() > 0){
							listener.onQueryPurchasesFinished(IGGException.noneException(),resultConvertPurchases(consumableProducts));
						}else {
							listener.onQueryPurchasesFinished(IGGException
									.noneException(), null);
						}
					}else {
						listener.onQueryPurchasesFinished(IGGException
								.noneException(), null);
					}

					return;
				} else if (errorVO != null
						&& errorVO.getErrorCode() == HelperDefine.IAP_ERROR_ANOTHER_OPERATION_RUNNING) {
					listener.onQueryPurchasesFinished(
							IGGExceptionUtils
									.instantiatedIGGException(
											"120910",
											"20",errorVO.getErrorCode()), null);
					return;
				} else if (errorVO != null
						&& errorVO.getErrorCode() == HelperDefine.IAP_ERROR_COMMON) {
					listener.onQueryPurchasesFinished(
							IGGExceptionUtils
									.instantiatedIGGException(
											"120903",
											"20" , errorVO.getErrorCode()), null);
					return;
				} else {
					if (errorVO != null) {
						listener.onQueryPurchasesFinished(
								IGGExceptionUtils
										.instantiatedIGGException(
												"120903",
												"20" , errorVO.getErrorCode()), null);
					} else {
						listener.onQueryPurchasesFinished(
								IGGExceptionUtils
										.instantiatedIGGException(
												"120903",
												"20"), null);
					}
					return;
				}
			}
		});

	}
	/**
	 * Unlike convertPurchases, a null input gives an empty list; items that fail to convert are
	 * logged and skipped.
	 */
	private List<IGGPaymentClientPurchase> resultConvertPurchases(
			List<OwnedProductVo> purchases) {
		List<IGGPaymentClientPurchase> result = new ArrayList<IGGPaymentClientPurchase>();
		if (purchases != null) {
			for (OwnedProductVo p : purchases) {
				try {
					result.add(new IGGPaymentClientPurchase(p));
				} catch (Exception e) {
					LogUtils.e(TAG, "Convert SkuDetails", e);
				}
			}
		}
		return result;
	}


	@Override
	public void acknowledgePurchase(IGGPaymentClientPurchase purchase,
			String developPayload,
			IGGPaymentClientAcknowledgePurchaseListener listener) {
		// Reports success at once without calling the store; the purchase and payload are not
		// read.
		listener.onAcknowledgeFinished(IGGException.noneException());
	}

	@Override
	public void consume(final IGGPaymentClientPurchase purchase,
			String developPayload,
			final IGGPaymentClientConsumePurchaseListener listener) {
		LogUtils.d(TAG,"Samsung pay consume " +
				"isConsumable:" + purchase.isConsumable());
		// Only consumable purchases reach the store; the others get 120912/20 at once. Every
		// outcome hands the same purchase back to the listener.
		if (purchase.isConsumable()){
			if(iapHelper == null){
				iapHelperInit();
			}
			LogUtils.d(TAG,"Samsung pay consume item:" + purchase.getSku());
			// Consumes by purchase id. No error means success, another running operation gives
			// 120909/20, and any other code or a null ErrorVo gives 120906/20.
			iapHelper.consumePurchasedItems(purchase.getPurchaseId(),new OnConsumePurchasedItemsListener(){
				@Override
				public void onConsumePurchasedItems(ErrorVo errorVo,
													ArrayList<ConsumeVo> consumeVoList) {
					if(errorVo != null){
						LogUtils.d(TAG,"Samsung pay consume errorVO.getErrorCode():" + errorVo.getErrorCode());
						if(errorVo.getErrorCode() == HelperDefine.IAP_ERROR_NONE){
							listener.onConsumeFinished(IGGException.noneException(),purchase);
						}else if(errorVo != null
								&& errorVo.getErrorCode() == HelperDefine.IAP_ERROR_ANOTHER_OPERATION_RUNNING){
							listener.onConsumeFinished(IGGExceptionUtils
									.instantiatedIGGException(
											"120909",
											"20" , errorVo.getErrorCode()),purchase);
						}else {
							listener.onConsumeFinished(IGGExceptionUtils
									.instantiatedIGGException(
											"120906",
											"20" , errorVo.getErrorCode()),purchase);
						}

					}else {
						listener.onConsumeFinished(IGGExceptionUtils
								.instantiatedIGGException(
										"120906",
										"20"),purchase);
					}
				}
			});
		}else {
			listener.onConsumeFinished(IGGExceptionUtils
					.instantiatedIGGException(
							"120912",
							"20"),purchase);
		}
	}

	@Override
	public void querySkuDetails(List<String> inAppSkus,
			List<String> subsSkus,
			final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
		if(iapHelper == null){
			iapHelperInit();
		}
		LogUtils.i(TAG,"querySkuDetails====== inAppSkus.size:"+inAppSkus.toString());
		// Joins the in-app SKUs with commas and trims the trailing one, so ["a","b"] becomes
		// "a,b," and then "a,b"; an empty list sends "". subsSkus is not used.
		String itemIds = "";
		for(int i=0;i<inAppSkus.size();i++){
			itemIds+=inAppSkus.get(i)+",";
		}
		if(itemIds != null && !itemIds.equals("")){
			itemIds = itemIds.substring(0,itemIds.length()-1);
		}
		LogUtils.i(TAG,"querySkuDetails====== itemsid:"+itemIds);
		// No error returns the converted details, an empty list if productList is null; another
		// running operation gives 120911/20, and any other code or a null ErrorVo gives 120902/20.
		iapHelper.getProductsDetails(itemIds, new OnGetProductsDetailsListener() {

					@Override
					public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> productList) {
						if (errorVO != null) {
							LogUtils.i(TAG,"getProductsDetails errorVO.getErrorCode():" + errorVO.getErrorCode());
						}
						if (productList != null) {
							for(int i=0;i<productList.size();i++){
								LogUtils.i(TAG,productList.get(i).getJsonString());
							}
						}
						if(errorVO != null) {
							if (errorVO.getErrorCode() == HelperDefine.IAP_ERROR_NONE) {
								listener.onSkuDetailsResponse(IGGException.noneException(), convertSkuDetails(productList));
								return;
							}else if(errorVO != null
									&& errorVO.getErrorCode() == HelperDefine.IAP_ERROR_ANOTHER_OPERATION_RUNNING){
								listener.onSkuDetailsResponse(IGGExceptionUtils
										.instantiatedIGGException(
												"120911",
												"20" , errorVO.getErrorCode()), null);
								return;
							}else {
								listener.onSkuDetailsResponse(IGGExceptionUtils
										.instantiatedIGGException(
												"120902",
												"20" , errorVO.getErrorCode()), null);
								return;
							}
						}else {
							listener.onSkuDetailsResponse(IGGExceptionUtils
									.instantiatedIGGException(
											"120902",
											"20"), null);
							return;
						}
					}
				});
	}
	/**
	 * A null list gives an empty result; products whose conversion throws are logged and left out.
	 */
	private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<ProductVo> productList) {
		List<IGGPaymentClientSkuDetails> result = new ArrayList<IGGPaymentClientSkuDetails>();
		if (productList != null) {
			for (ProductVo p : productList) {
				try {
					result.add(new IGGPaymentClientSkuDetails(p));
				} catch (Exception e) {
					LogUtils.e(TAG, "Convert SkuDetails", e);
				}
			}
		}
		return result;
	}

	@Override
	public void destroy() {
		// Disposes the helper only if it was created.
		if(iapHelper != null){
			iapHelper.dispose();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false: results from this store arrive through the helper listeners, not through
		// activity results.
		return false;
	}
	/**
	 * Reads server_id, then cha_id, from the JSON payload. A parse failure keeps what was read so
	 * far, so a payload with server_id but no cha_id sends that server id and an empty cha id; an
	 * empty payload sends both as "". It needs a current session for the IGG id.
	 */
	private void getOrderSign(String sku, String developPayload,
							  final IGGPaymentOrderSignListener listener){
		String chaId = "";
		String serverId = "";
		try {
			if (!TextUtils.isEmpty(developPayload)) {
				JSONObject payloadJson = new JSONObject(developPayload);
				serverId = payloadJson.getString("server_id");
				chaId = payloadJson.getString("cha_id");
			}
		} catch (Exception e) {
			// missing or malformed payload: keep the values read so far
		}
		LogUtils.d(TAG,"getOrderSign chaId:"+chaId);
		LogUtils.d(TAG,"getOrderSign serverId:"+serverId);
		paymentService.getSamsungOrdersSerialNumber(IGGSession.currentSession.getIGGId(),
				sku, chaId, serverId,
				new IGGPaymentService.PaymentItemsOrdersSerialListener() {
					@Override
					public void onPaymentItemsOrdersSerialFinished(IGGException exception,
																   String serial){
						// Success passes the serial through unchecked; purchaseFlow rejects an
						// empty one. Failure passes the service's exception with a null order
						// number.
						if (exception.isNone()) {
							listener.onPaymentOrderSignFinished(
									IGGException.noneException(),
									serial);
						} else {
							listener.onPaymentOrderSignFinished(
									exception, null);
						}

					}
				});
	}
	/**
	 * Callback that joins the asynchronous order-number request in getOrderSign to the payment
	 * step in purchaseFlow.
	 */
	private interface IGGPaymentOrderSignListener {
		void onPaymentOrderSignFinished(IGGException exception,
										String orderNumber);
	}
}
