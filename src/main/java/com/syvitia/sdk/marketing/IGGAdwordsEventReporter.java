/*
 * Reports install and sign-up conversion events to a Google Adwords endpoint for the chosen data
 * center. The public methods fill a map with event_type, plus iggid for sign-up. report then adds
 * the game id from the proxy and a fixed step. On a background task it adds the advertising id
 * when Play Services is available and a hashed Android id as muid, then sends a GET. The response
 * is mapped by exceptionWithError and handed to the caller's listener.
 */
package com.syvitia.sdk.marketing;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAdwordsEventReporter {
	
	private static final String TAG = "IGGAdwordsEventReporter";
	
	private static final int MISSING_GAME_ID = -1;
	
	private static final int MISSING_DEVICE_ID = -2;
	
	private static final int INSERT_FAILED = -10;
	
	private IGGSDKConstant.IGGIDC idc;
	
	/**
	 * Supplies the gid for every report; the constructor installs the default proxy, and
	 * changeAdwordsEventReporterCompatProxy can replace it.
	 */
	private IGGAdwordsEventReporterCompatProxy proxy;
	
	public IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC idc) {
		
		this.idc = idc;
		
		proxy = new IGGAdwordsEventReporterCompatDefaultProxy();
	}
	
	
	
	public IGGAdwordsEventReporterCompatProxy getAdwordsEventReporterCompatProxy() {
		
		return proxy;
	}
	
	/**
	 * The gid is read when report runs, so a replaced proxy affects only reports started
	 * afterwards.
	 */
	public void changeAdwordsEventReporterCompatProxy(IGGAdwordsEventReporterCompatProxy proxy) {
		
		this.proxy = proxy;
	}
	
	/** To report a install event, the {@link IGGAdwordsEventReportListener} listener is designed to notify you when report process is done.
	 * @param listener An instance implemented from {@link IGGAdwordsEventReportListener}.
	 */
	public void reportInstallation(IGGAdwordsEventReportListener listener) {
		
		HashMap<String,String> dict = new HashMap<String,String>();
		dict.put("event_type", IGGAdwordsEventType.INSTALL.getStringValue());
		
		report(dict, listener);
	}
	
	/** To report a signing up event, the {@link IGGAdwordsEventReportListener} listener is designed to notify you when report process is done.
	 * 
	 * @param IGGId The numeric IGG ID of the new account.
	 * @param listener An instance implemented from {@link IGGAdwordsEventReportListener}.
	 * @throws Exception The {@link Exception} will be thrown when IGGId is null or empty, or is non-numeric.
	 */
	public void reportSigningUp(String IGGId, IGGAdwordsEventReportListener listener)throws Exception {
		
		// Covers both null and "" before any request is built.
		if(TextUtils.isEmpty(IGGId))
		{
			throw new Exception("IGGId Can not be empty");
		}
		// Rejects ids such as "12a"; "123" passes and is sent as iggid.
		if(!TextUtils.isDigitsOnly(IGGId))
		{
			throw new Exception("IGGId must be a numeric type");
		}
		
		HashMap<String,String> dict = new HashMap<String,String>();
		
		dict.put("event_type", IGGAdwordsEventType.SIGNUP.getStringValue());
		dict.put("iggid", IGGId);
		
		report(dict, listener);
	}
	
	private void report(final HashMap<String,String> params, final IGGAdwordsEventReportListener listener){
		
		// Added here so both event types carry gid and step; this mutates the map passed in by the
		// public methods.
		params.put("gid", proxy.getGameId());
		params.put("step", "1");
		// Built before the task starts so the background runnable can hand it to the request once
		// all parameters are set.
		final IService.GeneralRequestListener requestListener = new IService.GeneralRequestListener(){
			
			@Override
			public void onGeneralRequestFinished(IGGException exception,
					Integer responseCode, String response) {

				if(exception.isOccurred()){
					
					// The transport error's code goes through the same mapping as server error
					// numbers.
					listener.onFinished(exceptionWithError(exception.getCode()));
					return;
				}
				
				try {
					
					LogUtils.i(TAG, response);
					JSONObject json = new JSONObject(response);
					
					int errorNo = json.getInt("error_no");
					
					if(errorNo == 0){
						
						listener.onFinished(IGGException.noneException());
						return;
					}else {
						
						// error_no is read as a string here because exceptionWithError builds its
						// exception from a code string.
						listener.onFinished(exceptionWithError(json.getString("error_no")));
						return;
					}
				} catch (JSONException e) {
					
					LogUtils.e(TAG,"", e);
					// Unparseable bodies are reported as a server fault (280102, "20") with 301.
					listener.onFinished(IGGExceptionUtils.instantiatedIGGException("280102", "20", 301));
					return;
				}
			}
		};
		
		IGGSDKTask sdkTask = new IGGSDKTask();
		
		// The Play Services check, the advertising-id lookup and the request all run through
		// excuteForTimeConsuming rather than inline on the caller's thread.
		sdkTask.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {

			@Override
			public Void run()throws Exception {
				
				try {
					
					// The adid is added only when Play Services reports SUCCESS and the id is
					// non-empty. Any exception is logged, and the request still goes out without
					// adid.
					if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(IGGSDKFundamental.sharedInstance().getApplication()) == ConnectionResult.SUCCESS)
					{
						String adid = IGGIdsManager.sharedInstance().getADID();
						if(!TextUtils.isEmpty(adid))
						{
							params.put("adid", adid);
						}
					}
					
				} catch (Exception e) {

					LogUtils.e(TAG, "", e);	
				}
				
				// Omitted from the request when the device has no Android ID or MD5 is
				// unavailable.
				String muid = getMuId();
				if(!TextUtils.isEmpty(muid)) {
					
					params.put("muid", muid);
				}
				
				// Sent from inside the task so that adid and muid are already in params.
				new IGGService().getRequest(
						IGGURLHelper.getGoogleAdwordsAPI(idc), 
						params, 
						new IGGDefaultRequestHeaders(), 
						requestListener);
				
				return null;
			}
		},null);
	}
	
	//error handling
	private IGGException exceptionWithError(String error) {
		
		IGGException returnException = IGGException.exception(error);
		
		int errorInt = returnException.getCodeInteger();
		
		
		// The mapping is: 4000 or 6000 becomes 280101/"32", and 5000 or 5001 becomes 280102/"20".
		// Anything else becomes 280103/"10" carrying the number. For example, server error_no "7"
		// yields 280103 built with 7.
		if(errorInt == 4000 || errorInt == 6000) {
			//系统异常/参数错误 - 参数错误
			returnException = IGGException.exception("280101", "32").underlyingException(returnException);
		}else if(errorInt == 5000) {
			//服务器异常
			returnException = IGGException.exception("280102", "20").underlyingException(returnException);
		}else if(errorInt == 5001) {
			//数据库异常
			returnException = IGGException.exception("280102", "20").underlyingException(returnException);
		}else {
			returnException = IGGExceptionUtils.instantiatedIGGException("280103", "10", errorInt);
		}
		
		return returnException;
	}
	
	/**
	 * @return the MD5 of the Android ID, Base64 encoded (URL safe, no padding, no wrap), or null
	 */
	private String getMuId()
	{
		// A null or empty Android ID means no muid is sent.
		String androidId = DeviceUtil.getAndroidId(IGGSDKFundamental.sharedInstance().getApplication());
		if(TextUtils.isEmpty(androidId)) {
			
			return null;
		}
		
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			
			// getBytes uses the platform default charset, so the hash depends on that encoding of
			// the id string.
			messageDigest.update(androidId.getBytes());
			
			// The 16-byte MD5 digest becomes 22 characters.
			return Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (NoSuchAlgorithmException e) {
			
		}
		
		// Reached only when MD5 is unavailable.
		return null;
	}
	
	/**
	 * Receives noneException on success, otherwise an exception with a 2801xx code.
	 */
	public interface IGGAdwordsEventReportListener{
		
		public void onFinished(IGGException exception);
	}
	
	/**
	 * Each constant's string is sent as the event_type parameter.
	 */
	private enum IGGAdwordsEventType {
		
		INSTALL("install"), 
		
		SIGNUP("signup"),
		;
		
		private String stringValue;

		private IGGAdwordsEventType(String stringValue) {
			
			this.stringValue = stringValue;
		}
		
		public String getStringValue() {
			
			return stringValue;
		}
	}
}
