/*
 * Adds automatic retry on top of IGGNewPaymentGateway's subscription notify and availability
 * calls. Each call wraps the caller's listener in a per-call object that remembers the request
 * arguments. When a failure carries a retryable profile, that object reissues the same gateway
 * call on the main thread after the server's interval. Otherwise it hands the result straight to
 * the caller. The retry budget and the first failure's profile live in that per-call object, so
 * each public call counts its retries independently.
 */
package com.syvitia.sdk.payment.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.PaymentType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.IGGNotifySubscriptionResult;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.IGGRequestRetryProfile;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.IGGSubscriptionAvailableListener;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.IGGSubscriptionNotifiedListener;
import com.syvitia.util.LogUtils;

/**
 * 此方法仅用于订阅流程，内部已扩展支持自动重试。 安卓wrapper
 */
@Deprecated
public class IGGNewPaymentGatewayWrapper{

	private static final String TAG = "PaymentGatewayWrapper";
	
    /**
     * One gateway is shared by every call made through this wrapper; it holds only its header
     * delegate and no per-request state.
     */
    private IGGNewPaymentGateway newPaymentGateway;

    public IGGNewPaymentGatewayWrapper(String game_id, String game_key) {
        this.newPaymentGateway = new IGGNewPaymentGateway();
    }

    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String u_id, String u_name, String game_id, String signed_data, String signature, String transaction_id, String payload, IGGSubscriptionNotifiedListener callback) {
    	// The wrapper listener receives every argument so it can repeat the identical request
    	// later.
    	IGGSubscriptionNotifiedWrapperListener wrapperCallback = new IGGSubscriptionNotifiedWrapperListener(paymentType, u_id, u_name, game_id, signed_data, signature, transaction_id, payload, newPaymentGateway, callback);
    	
    	newPaymentGateway.notifySubscription(paymentType, u_id, u_name, game_id, signed_data, signature, transaction_id, payload, wrapperCallback);
    }

    public void isSubscriptionAvailable(String u_id, String game_id, String product_id, IGGSubscriptionAvailableListener callback) {
    	IGGSubscriptionAvailableWrapperListener wrapperCallback = new IGGSubscriptionAvailableWrapperListener(u_id, game_id, product_id, newPaymentGateway, callback);
    	
        newPaymentGateway.isSubscriptionAvailable(u_id, game_id, product_id, wrapperCallback);
    }
    
	private static class IGGSubscriptionNotifiedWrapperListener implements IGGSubscriptionNotifiedListener{
		
		/**
		 * retryTimes counts down from originalRetryTimes, and the two are equal only before the
		 * first retry. onResult uses that equality to tell a first attempt from a retry. With the
		 * default of 1 there is at most one retry.
		 */
		private int originalRetryTimes = 1;
		private int retryTimes = 1;
		
		private PaymentType paymentType; 
		private String u_id ; 
		private String u_name ; 
		private String game_id ; 
		private String signed_data ; 
		private String signature ; 
		private String transaction_id ; 
		private String payload ; 
		
		private IGGNewPaymentGateway newPaymentGateway;
		private IGGSubscriptionNotifiedListener callback;
		/**
		 * Profile from the first failure; its interval is reused for later retries.
		 */
		private IGGRequestRetryProfile requestRetryProfile;
		
		/**
		 * Bound to the main looper, so scheduled retries run on the main thread.
		 */
		private Handler handler;
		
		public IGGSubscriptionNotifiedWrapperListener(PaymentType paymentType, String u_id, String u_name, String game_id, String signed_data, String signature, String transaction_id, String payload, IGGNewPaymentGateway newPaymentGateway, IGGSubscriptionNotifiedListener callback){
			this.paymentType = paymentType; 
			this.u_id  = u_id ; 
			this.u_name  = u_name ; 
			this.game_id  = game_id ; 
			this.signed_data  = signed_data ; 
			this.signature  = signature ; 
			this.transaction_id  = transaction_id ; 
			this.payload  = payload ; 
			
			this.newPaymentGateway = newPaymentGateway;
			this.callback = callback;
			handler = new Handler(Looper.getMainLooper());
		}
		
		/**
		 * Set both counts together before any result arrives, since onResult treats equal counts
		 * as a first attempt.
		 */
		public void setRetryTimes(int times){
			originalRetryTimes = times;
			retryTimes = times;
		}

		@Override
		public void onResult(IGGException exception, IGGNotifySubscriptionResult result, IGGRequestRetryProfile retryProfile) {
			
			// The result passes straight through on success, when the base error code equals
			// 120413, or on a first attempt whose failure has no profile or is not retryable. Once
			// a retry has begun, even a non-retryable failure goes on to the countdown, which
			// delivers it when the budget is spent.
			if(exception.isNone() || TextUtils.equals(exception.getBaseErrorCode(), "120413") || ((retryProfile == null ||  !retryProfile.isRetryable) && originalRetryTimes == retryTimes)){
				//不需要重试
				callback.onResult(exception, result, retryProfile);
				return;
			}else{
				if(originalRetryTimes == retryTimes){
					requestRetryProfile = retryProfile;
				}
				
				// Worked case with the default of 1: the first retryable failure stores its
				// profile, drops the count to 0 and schedules a retry. A second failure drops the
				// count to -1 and is delivered with its own profile.
				retryTimes --;
				
				if(retryTimes < 0){
					callback.onResult(exception, result, retryProfile);
					return;
				}else{
					LogUtils.i(TAG, "retryInterval:"+requestRetryProfile.retryInterval);
					
					// retry_interval is taken as seconds, so a value of 3 delays the repeat by
					// 3000 ms. The same listener instance is passed back so the count carries
					// across attempts.
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							newPaymentGateway.notifySubscription(paymentType, u_id, u_name, game_id, signed_data, signature, transaction_id, payload, IGGSubscriptionNotifiedWrapperListener.this);
						}
						
					}, requestRetryProfile.retryInterval * 1000);	
				}
			}
		}

	}
	
	/**
	 * Same retry scheme for availability checks, without the 120413 pass-through.
	 */
	private static class IGGSubscriptionAvailableWrapperListener implements IGGSubscriptionAvailableListener{
		
		private int originalRetryTimes = 1;
		private int retryTimes = 1;
		
		private String u_id ; 
		private String game_id ; 
		private String product_id ; 
		
		private IGGNewPaymentGateway newPaymentGateway;
		private IGGSubscriptionAvailableListener callback;
		private IGGRequestRetryProfile requestRetryProfile;
		private Handler handler;
		
		public IGGSubscriptionAvailableWrapperListener(String u_id, String game_id, String product_id, IGGNewPaymentGateway newPaymentGateway, IGGSubscriptionAvailableListener callback){
			this.u_id = u_id;
			this.game_id = game_id;
			this.product_id = product_id;
			
			this.newPaymentGateway = newPaymentGateway;
			this.callback = callback;
			handler = new Handler(Looper.getMainLooper());
		}
		
		public void setRetryTimes(int times){
			originalRetryTimes = times;
			retryTimes = times;
		}

		@Override
		public void onResult(IGGException exception, boolean isAvailable, IGGRequestRetryProfile retryProfile) {
			// Only business errors with readable hints carry a profile, so a first failure the
			// server marks retryable is retried. Transport and parse failures arrive with none and
			// are delivered at once.
			if(exception.isNone() || ((retryProfile == null ||  !retryProfile.isRetryable) && originalRetryTimes == retryTimes)){
				//不需要重试
				callback.onResult(exception, isAvailable, retryProfile);
				return;
			}else{
				if(originalRetryTimes == retryTimes){
					requestRetryProfile = retryProfile;
				}
				
				retryTimes --;
				
				if(retryTimes < 0){
					callback.onResult(exception, isAvailable, retryProfile);
					return;
				}else{
					// Retries reuse the first failure's interval and run on the main thread.
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							newPaymentGateway.isSubscriptionAvailable(u_id, game_id, product_id, IGGSubscriptionAvailableWrapperListener.this);
						}
						
					}, requestRetryProfile.retryInterval * 1000);	
				}
			}
		}
	}
}
