/*
 * Uploads a battle record to "push.php" after checking it locally, retrying failed attempts up to
 * retryTimes. upload validates the record and throws on bad input, then uploadFileRequest posts
 * the file as field "video" with g_id. Its callback either calls uploadFileRequest again or ends
 * with exactly one listener call. Success needs a JSON body whose errcode is "0". A non-zero
 * errcode fails at once; network errors, empty bodies and unparsable JSON are retried.
 */
package com.syvitia.sdk.battle;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * times counts retries across the recursive uploadFileRequest calls. It is reset to 0 when an
 * upload ends, so the next upload on the same instance starts with every retry.
 */
public class IGGBattleRecordUploader {


	private static final String TAG = "IGGBattleRecordUplader";
	private String httpUrl;
	private String gameId;
	/**
	 * With the default 0, the first failure is final and only one attempt is made.
	 */
	private int retryTimes = 0;
	private int times = 0;

	public IGGBattleRecordUploader(String gameId, IGGStorage storage) {
		httpUrl = storage.getAPIURL("push.php");
		this.gameId = gameId;
	}

	/**
	 * @param recordFile      上传的战斗记录
	 * @param listener  回调上传监听
	 */
	public void upload(IGGBattleRecord recordFile, final IGGBattleRecordUpladerListener listener) throws Exception {

		if (gameId == null || gameId.equals("")){
			LogUtils.e(TAG,"gameId is not null");
			throw new Exception("gameId is not null");
		}
		if (recordFile == null){
			LogUtils.e(TAG,"recordFile is not null");
			throw new Exception("recordFile is not null");
		}
		if (!recordFile.getLocalFile().exists()){
			LogUtils.e(TAG,"recordFile is not exists");
			throw new Exception("recordFile is not exists");
		}
		// A base name of 28 characters or more is rejected.
		if (recordFile.getBaseName().length() > 27){ // name_time < 30
			LogUtils.e(TAG,"recordFile name length is greater than 30");
			throw new Exception("recordFile name length is greater than 30");
		}
		// A name with no dot makes substring throw, and that exception reaches the caller the same
		// way as the checks.
		String sub = recordFile.getBaseName().substring(recordFile.getBaseName().lastIndexOf("."), recordFile.getBaseName().length());
		LogUtils.e(TAG,"Filename suffix required"+sub);
		// The comparison is case-sensitive, so "record.GZ" is rejected.
		if (!sub.equals(".gz")){ // .gz
			LogUtils.e(TAG,"Filename suffix required .gz");
			throw new Exception("Filename suffix required .gz");
		}
		// The limit is 1048576 bytes, and a file of exactly that size passes.
		if (recordFile.getLocalFile().length() > 1024 * 1024 ){ // < 1M
			LogUtils.e(TAG,"recordFile File size is greater than 1M");
			throw new Exception("recordFile File size is greater than 1M");
		}

		uploadFileRequest(recordFile,listener);

	}

	private void uploadFileRequest(final IGGBattleRecord recordFile, final IGGBattleRecordUpladerListener listener){


		HashMap<String, String> params = new HashMap<>();
		params.put("g_id", gameId);


		// The server receives recordFile.uniqueName() as the file name, not the local path's name.
		new IGGService().postFileRequest(httpUrl, recordFile.getLocalFile().getPath(), recordFile.uniqueName(),
				"video", params, new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {

					@Override
					public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
						if (error.isOccurred()) {

							// With retryTimes 2, three failing attempts move times from 0 to 1 to
							// 2, and the third reports failure.
							if (times < retryTimes) {
								LogUtils.i(TAG, "try times:" + times + " network error");
								times++;
								uploadFileRequest(recordFile,listener);
							} else {
								LogUtils.i(TAG, "try times:" + times + " network error");
								times = 0;
								// 101 marks transport failures and carries the raw error code as
								// the message.
								listener.onUplaoadFailed(exceptionWithError(error), recordFile, 101, error.getCode());
							}
						} else {
							LogUtils.e(TAG, "responseString =>" + responseString);
							if (responseString != null && !responseString.equals("")) {
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									String errcode = jsonObject.getString("errcode");
									if (errcode.equals("0")) {
										LogUtils.i(TAG, "try times:" + times + " startupload success");
										// Counts the successful attempt too; success on the third
										// try reports 3.
										int attempts = times + 1;
										times = 0;
										listener.onUploadFinished(IGGException.noneException(), recordFile, attempts);
									} else {
										LogUtils.i(TAG, "try times:" + times + " server error");
										times = 0;
										// A server-side rejection is not retried, and the numeric
										// errcode becomes the exception's third argument.
										IGGException exception = IGGExceptionUtils.instantiatedIGGException("230201", "10", Integer.parseInt(errcode));
										listener.onUplaoadFailed(exception, recordFile, 102, responseString);
									}
								} catch (JSONException e) {
									if (times < retryTimes) {
										LogUtils.i(TAG, "try times:" + times + " server error");
										times++;
										uploadFileRequest(recordFile,listener);
									} else {
										LogUtils.i(TAG, "try times:" + times + " server error");
										times = 0;
										IGGException exception = IGGExceptionUtils.instantiatedIGGException("230204","10" ,103);
										listener.onUplaoadFailed(exception, recordFile, 103,responseString);
									}
								}
							} else {
								// A null or empty body counts as a server error and is retried
								// like a network failure.
								if (times < retryTimes) {
									LogUtils.i(TAG, "try times:" + times + " server error");
									times++;
									uploadFileRequest(recordFile,listener);
								} else {
									LogUtils.i(TAG, "try times:" + times + " server error");
									times = 0;
									// Empty bodies and unparsable bodies share failure 103.
									IGGException exception = IGGExceptionUtils.instantiatedIGGException("230204","10" ,103);
									listener.onUplaoadFailed(exception, recordFile, 103,responseString);
								}
							}
						}

					}
				});
	}

	public interface IGGBattleRecordUpladerListener {
		/**
		 * 成功
		 * @param exception 上传的结果
		 * @param recordFile 本次上传的对象
		 * @param times 上传次数
		 */
		void onUploadFinished(IGGException exception, IGGBattleRecord recordFile, int times);

		/**
		 * 失败
		 */
		void onUplaoadFailed(IGGException exception, IGGBattleRecord recordFile, int errcode, String errmessage);
	}

	/**
	 * 设置上传战斗记录的重试次数

	 * @param retryTimes 上传重试次数
	 * retryTimes = 0
	 */
	public void setRetryTimes(int retryTimes){
		// Must be called before upload, because the callback reads it on every attempt.
		this.retryTimes = retryTimes;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public String getGameId() {
		return gameId;
	}

	/**
	 * 错误转换
	 */
	private IGGException exceptionWithError(IGGException e) {
		IGGException underlyingError = IGGException.exception(e.getCode());
		int errorCode = 0;
		try {
			// Same mapping as the downloader but with upload codes; an unreadable code falls to
			// 230201.
			errorCode = e.getCodeInteger();
		} catch (Exception ex) {
			LogUtils.e(TAG, "", ex);
		}
		IGGException error;
		switch (errorCode) {
			case 4000:
			case 6000: {
				error = IGGException.exception("230203", "32").underlyingException(underlyingError);
			}
			break;
			case 5000:
			case 5001: {
				error = IGGException.exception("230204", "20").underlyingException(underlyingError);
			}
			break;
			default: {
				error = IGGException.exception("230201", "10").underlyingException(underlyingError);
			}
			break;
		}
		return error;
	}


}
