/*
 * Fetches a player's real-name verification status with an HTTP GET and turns the JSON reply into
 * a result object handed to a listener. requestState builds the URL from the access token,
 * alliance ID and region, then sends it with default headers. The response callback parses the
 * body into IGGRealNameVerificationResult. Transport failures are translated into SDK error codes
 * by exceptionWithRequestState. A nonzero server error code or a malformed body yields an error
 * paired with a null result.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGRealNameVerificationService {

	private static final String TAG = "RealNameVerificationService";

	/**
	 * The listener receives exactly one onResult call from the request callback. It gets either a
	 * filled result with IGGException.noneException() or an error with null. With a null listener
	 * the response is dropped without being parsed.
	 */
	public void requestState(String accessToken, String allianceId, String region, final IGGVerificationStateListener listener){
		IGGService service = new IGGService();
		service.getRequest(IGGURLHelper.getRealNameVerificationURL(accessToken,allianceId,region), 
				null, 
				10000, 
				new IGGDefaultRequestHeaders(),
				new IService.HeadersRequestListener() {
					
					@Override
					public void onHeadersRequestFinished(IGGException e,
							Map<String, List<String>> headers,String result) {
						if(listener==null)return;
						if(e.isOccurred()){
							listener.onResult(exceptionWithRequestState(e),null);
							return;
						}
						IGGException ex=null;
						IGGRealNameVerificationResult iggRealNameVerificationResult=null;
						try {
							// A missing key or a wrong value type anywhere below throws
							// JSONException. The catch then reports exception 290104/"20" wrapping
							// 301, with no partial result.
							JSONObject json = new JSONObject(result);
							iggRealNameVerificationResult = new IGGRealNameVerificationResult();
							JSONObject errorObject=json.getJSONObject("error");
							int code = errorObject.getInt("code");
							// Only code 0 carries a data object. Any other code becomes exception
							// 290101/"10" built with that server code, and the result is null.
							if(code == 0){
								JSONObject dataObject=json.getJSONObject("data");
								int state=dataObject.getInt("state");

								// Server states -1, 0, 1 and 2 map to Unauthorized, Sumbitted,
								// Authorized and Denied. Any other value, such as 3, is not an
								// error and becomes IGGRealNameVerificationUnknow.
								switch (state) {
								case -1:
									iggRealNameVerificationResult
											.setState(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized);
									break;
								case 0:
									iggRealNameVerificationResult
											.setState(IGGRealNameVerificationState.IGGRealNameVerificationSumbitted);
									break;
								case 1:
									iggRealNameVerificationResult
											.setState(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized);
									break;
								case 2:
									iggRealNameVerificationResult
											.setState(IGGRealNameVerificationState.IGGRealNameVerificationDenied);
									break;
								default:
									iggRealNameVerificationResult
											.setState(IGGRealNameVerificationState.IGGRealNameVerificationUnknow);
									break;
								}
								
								// is_adult is inverted into the minor flag: 0 sets minor true, and
								// any other value such as 1 sets it false. If the key is absent,
								// minor keeps the bean's default.
								if(dataObject.has("is_adult")){
									if( dataObject.getInt("is_adult")==0){
										iggRealNameVerificationResult.setMinor(true);
									}else{
										iggRealNameVerificationResult.setMinor(false);
									}
								}
								
								// isNull is true both for a missing key and for an explicit JSON
								// null, so either case leaves the juveniles level unset.
								if(!dataObject.isNull("juveniles_level")){
									iggRealNameVerificationResult.setJuvenilesLevel(dataObject.getInt("juveniles_level"));
								}
								
								if(!dataObject.isNull("extra")){
									JSONObject extraObject=dataObject.getJSONObject("extra");
									// The holiday flag is optional inside the optional extra
									// object. A value of 0 means false, and any nonzero value,
									// such as 1, means true.
									if(!extraObject.isNull("today_is_legal_holiday")){
										int holiday=extraObject.getInt("today_is_legal_holiday");
										if(holiday==0){
											iggRealNameVerificationResult.setHoliday(false);
										}else{
											iggRealNameVerificationResult.setHoliday(true);
										}
									}
								}
								if(!dataObject.isNull("juveniles_level")){
									iggRealNameVerificationResult.setJuvenilesLevel(dataObject.getInt("juveniles_level"));
								}
								
								if(!dataObject.isNull("extra")){
									JSONObject extraObject=dataObject.getJSONObject("extra");
									if(!extraObject.isNull("today_is_legal_holiday")){
										int holiday=extraObject.getInt("today_is_legal_holiday");
										if(holiday==0){
											iggRealNameVerificationResult.setHoliday(false);
										}else{
											iggRealNameVerificationResult.setHoliday(true);
										}
									}
								}
								if(!dataObject.isNull("juveniles_level")){
									iggRealNameVerificationResult.setJuvenilesLevel(dataObject.getInt("juveniles_level"));
								}
								
								if(!dataObject.isNull("extra")){
									JSONObject extraObject=dataObject.getJSONObject("extra");
									if(!extraObject.isNull("today_is_legal_holiday")){
										int holiday=extraObject.getInt("today_is_legal_holiday");
										if(holiday==0){
											iggRealNameVerificationResult.setHoliday(false);
										}else{
											iggRealNameVerificationResult.setHoliday(true);
										}
									}
								}
								
								// Success is signalled by a none-exception rather than null,
								// because the listener receives both the exception and the result.
								ex=IGGException.noneException();
							}else{
								iggRealNameVerificationResult = null;
								ex = IGGExceptionUtils.instantiatedIGGException("290101", "10", code);
							}
						} catch (JSONException jsonException) {
							// The parse error is only logged here; the caller receives the SDK
							// error built below.
							LogUtils.e(TAG, "", jsonException);
							iggRealNameVerificationResult = null;
							IGGException underlyingEx = IGGException.exception("301");
							ex = IGGException.exception("290104", "20").underlyingException(underlyingEx);
						}
						listener.onResult(ex, iggRealNameVerificationResult);
					}
				}
				);
	}

	/**
	 * Wraps the transport error's code in a fresh exception and chooses the outer code from its
	 * integer value. 5000 and 5001 give 290104/"20", 4000 and 6000 give 290103/"32", and every
	 * other value gives 290102/"10".
	 */
	private IGGException exceptionWithRequestState(IGGException e){
		IGGException requestException = IGGException.exception(e.getCode());
		// If getCodeInteger throws, for example on a non-numeric code, stateCode stays 0 and the
		// default branch applies.
		int stateCode = 0;
		try {
			stateCode = e.getCodeInteger();
		} catch (Exception ex) {
			LogUtils.e(TAG, "", ex);
		}
		IGGException exception = null;
		switch (stateCode) {
		case 5000:
			exception = IGGException.exception("290104", "20").underlyingException(requestException);
			break;
		case 5001:
			exception = IGGException.exception("290104", "20").underlyingException(requestException);
			break;
		case 4000:
			exception = IGGException.exception("290103", "32").underlyingException(requestException);
			break;
		case 6000:
			exception = IGGException.exception("290103", "32").underlyingException(requestException);
			break;
		default:
			exception = IGGException.exception("290102", "10").underlyingException(requestException);
			break;
		}
		return exception;
	}

}
