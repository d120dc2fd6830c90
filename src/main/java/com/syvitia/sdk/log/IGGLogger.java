/*
 * Reports login events and ad-id events for the current game and session to a stats endpoint
 * chosen by data center, and passes the outcome to a LoggerListener. Each public method builds a
 * parameter map from the game id, the current session's IGG id and the caller's values, then sends
 * it through IGGService as a GET. In the callback, a transport error, a non-zero error_no or an
 * unparseable body each becomes an IGGException carrying that report's 27xxxx code. On success the
 * listener gets noneException. IGGSession.currentSession must be set before either report is
 * called.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.log.listener.LoggerListener;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class offers methods for reporting your specific activities.
 */
public class IGGLogger {

	private static final String TAG = "IGGLogger";

	/**
	 * Fixed at construction; IGGLoggerHelper uses it to pick the host for both the login and ad
	 * reports.
	 */
	private IGGSDKConstant.IGGIDC idc;
	
	/**
	 * @param idc To set different IDC (snd,sg,tw,eu)
	 */
	public IGGLogger(IGGSDKConstant.IGGIDC idc) {
		this.idc = idc;
	}
	
	/** To report login event.
	 * 
	 * @param token Value sent as the ad string of the login.
	 * @param origin Specify the login origin , like facebook google and so on.
	 * @param listener An instance implemented from {@link LoggerListener}.
	 */
	public void loginLog(String token, String origin, final LoggerListener listener) {

		// The keys are the field names the login endpoint reads; getRequest receives the whole
		// map.
		HashMap<String, String> posts = new HashMap<String, String>();

		posts.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
		posts.put("userid", IGGSession.currentSession.getIGGId());
		posts.put("ad_str", token);
		posts.put("from", origin);

		new IGGService().getRequest(IGGLoggerHelper.loginLogAPI(this.idc),
				posts, new IGGDefaultRequestHeaders(),
				new IService.GeneralRequestListener() {
					
					@Override
					public void onGeneralRequestFinished(IGGException exception,
							Integer responseCode, String response) {
						// The callback receives an exception object even on success, so
						// isOccurred, not a null check, decides whether the transport failed.
						if (exception.isOccurred()) {
							listener.onFinished(exceptionWithLoginLogError(exception));
							return;
						}

						try {

							JSONObject json = new JSONObject(response);
							// A missing or non-integer error_no throws JSONException and is
							// reported through the catch below.
							int errorNo = json.getInt("error_no");

							if (errorNo == 0) {

								listener.onFinished(IGGException
										.noneException());
								return;

							} else {
								// Any non-zero server error is reported under 270101 with category
								// "10", carrying the server's number; for example, error_no 3
								// yields 270101 built with 3.
								IGGException returnException = IGGExceptionUtils
										.instantiatedIGGException("270101",
												"10", json.getInt("error_no"));
								listener.onFinished(returnException);
								return;
							}
						} catch (JSONException e) {

							LogUtils.e(TAG, "", e);
							// Unparseable bodies are reported with the same code as server faults
							// (270103, "20"), plus 301.
							listener.onFinished(IGGExceptionUtils
									.instantiatedIGGException("270103", "20",
											301));
							return;
						}
					}
				});
	}
	
	/** To report ADX id
	 * 
	 * @param channel The channel the ad id belongs to.
	 * @param ADId The ad id to report.
	 * @param listener An instance implemented from {@link LoggerListener}.
	 */
	public void adLog(String channel, String ADId, final LoggerListener listener) {
		
		HashMap<String, String> posts = new HashMap<String, String>();
		
		posts.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
		posts.put("userid", IGGSession.currentSession.getIGGId());
		posts.put("channel", channel);
		posts.put("ADId", ADId);
		
		// Same request-and-callback flow as loginLog, with the ADX endpoint and 2702xx codes.
		new IGGService().getRequest(IGGLoggerHelper.ADXLogAPI(this.idc),
				posts, new IGGDefaultRequestHeaders(),
				new IService.GeneralRequestListener() {
					
					@Override
					public void onGeneralRequestFinished(IGGException exception,
							Integer responseCode, String response) {
						
						if (exception.isOccurred()) {
							
							listener.onFinished(exceptionWithAdLogError(exception));
							return;
						}
						
						try {
							
							JSONObject json = new JSONObject(response);
							int errorNo = json.getInt("error_no");
							
							if (errorNo == 0) {
								
								listener.onFinished(IGGException.noneException());
								return;
							} else {
								
								IGGException returnException = IGGExceptionUtils
										.instantiatedIGGException("270201",
												"10", json.getInt("error_no"));
								listener.onFinished(returnException);
								return;
							}
						} catch (JSONException e) {
							
							LogUtils.e(TAG, "", e);
							// Parse failures use 270203, which matches the server-fault code from
							// exceptionWithAdLogError.
							listener.onFinished(IGGExceptionUtils.instantiatedIGGException("270203", "20", 301));
							return;
						}
					}
				});
	}

	// error handling
	private IGGException exceptionWithLoginLogError(IGGException error) {

		// Keeps the transport error's code so the mapped exception below can carry it as its
		// underlying exception.
		IGGException returnException = IGGException.exception("" + error.getCode());

		// Stays 0 if the code is not numeric, which sends it to the network-error branch.
		int errorInt = 0;
		try {
			errorInt = error.getCodeInteger();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		
		// Transport codes map as follows: 4000 or 6000 becomes 270102/"32", and 5000 or 5001
		// becomes 270103/"20". Anything else, including a non-numeric code, becomes 270101/"10".
		// For example, "5001" yields 270103 wrapping the 5001 exception.
		if (errorInt == 4000 || errorInt == 6000) {
			// 系统异常/参数错误 - 参数错误
			returnException = IGGException.exception("270102", "32")
					.underlyingException(returnException);
		} else if (errorInt == 5000 || errorInt == 5001) {
			// 服务器异常
			returnException = IGGException.exception("270103", "20")
					.underlyingException(returnException);
		} else {
			// 网络异常 - 重试
			returnException = IGGException.exception("270101", "10")
					.underlyingException(returnException);
		}

		return returnException;
	}

	/**
	 * Mirrors exceptionWithLoginLogError with 2702xx codes: 4000/6000 becomes 270202, 5000/5001
	 * becomes 270203, and every other code becomes 270201.
	 */
	private IGGException exceptionWithAdLogError(IGGException error) {

		IGGException returnException = IGGException.exception(error.getCode());

		int errorInt = 0;
		try {
			errorInt = error.getCodeInteger();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		if (errorInt == 4000 || errorInt == 6000) {
			// 系统异常/参数错误
			returnException = IGGException.exception("270202", "32")
					.underlyingException(returnException);
		} else if (errorInt == 5000 || errorInt == 5001) {
			// 服务器异常
			returnException = IGGException.exception("270203", "20")
					.underlyingException(returnException);
		} else {
			// 网络异常
			returnException = IGGException.exception("270201", "10")
					.underlyingException(returnException);
		}

		return returnException;
	}

}
