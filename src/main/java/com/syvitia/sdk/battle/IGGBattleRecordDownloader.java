/*
 * Downloads a battle record from the storage's "pull.php" endpoint and reports the outcome to a
 * listener. The request URL carries the encoded file name and the game id; the service writes the
 * file under filePath and returns an error, a result string and the file. A transport error is
 * mapped by exceptionWithError into a download error that wraps the original code. A result other
 * than "success" is reported as error 102.
 */
package com.syvitia.sdk.battle;

import android.net.Uri;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.util.LogUtils;

import java.io.File;

public class IGGBattleRecordDownloader {

	private static String TAG = "IGGBattleRecordDownloader";
	private String httpUrl;
	private String gameId;
	
	public IGGBattleRecordDownloader(String gameId , IGGStorage storage){
		// The endpoint is resolved once per instance, so a changed storage URL needs a new
		// downloader.
		httpUrl = storage.getAPIURL("pull.php");
		this.gameId = gameId;

	}
	/**
	 * 下载战绩
	 * @param fileName 战斗记录需要下载的名字
	 * @param filePath 下载保存路径下载的文件名 就是我们给它的命名 注意想后缀.gz .jpg
	 * @param listener 回调下载监听
	 */
	public void	download(final String fileName , String filePath,final IGGBattleRecordDownloaderListener listener){
		// Only fileName is URI-encoded; gameId is appended as is.
		String url = httpUrl + "?video="+Uri.encode(fileName)+"&g_id="+gameId;
		LogUtils.i(TAG, url);
		new IGGService().downloadFileRequest(url, fileName, filePath, new IGGDefaultRequestHeaders
				(), new IService.DownloadRequestListener() {
			@Override
			public void onDownloadRequestFinished(IGGException e, String result, File file) {
				if (e.isOccurred()) {
					// 101 marks transport failures, and the raw error code is passed as the
					// message.
					listener.onDownloadFailed(exceptionWithError(e),fileName, 101, e.getCode());
				}else{
					// Only the exact text "success" counts; null or any other body reports 102
					// with that body as the message.
					if (result!=null&&result.equals("success")) {
						listener.onDownloadFinished(IGGException.noneException(),new IGGBattleRecord(file));
					} else {
						IGGException exception = IGGExceptionUtils.instantiatedIGGException("230104","10",102);
						listener.onDownloadFailed(exception,fileName, 102,result);
					}
				}
			}
		});
	}

	/**
	 * 战斗记录文件下载监听
	 */
	public interface IGGBattleRecordDownloaderListener {
		/**
		 * 成功
		 * @param exception IGGException
		 * @param recordFile 成功下载的本地文件
		 */
		void onDownloadFinished(IGGException exception, IGGBattleRecord recordFile);
		/**
		 * 失败
		 * @param exception IGGException
		 */
		void onDownloadFailed(IGGException exception, String uniqueName, int errcode, String errmessage);
	}

	private IGGException exceptionWithError(IGGException e)	 {
		IGGException underlyingError = IGGException.exception(e.getCode());
		int errorCode = 0;
		try {
			// A code that cannot be read as an integer leaves errorCode at 0, which falls to the
			// default branch.
			errorCode = e.getCodeInteger();
		} catch (Exception ex) {
			LogUtils.e(TAG, "", ex);
		}
		IGGException error;
		// For example, code "5001" yields 230103 with "20", while "4000" yields 230102 with "32".
		switch (errorCode) {
			case 4000:
			case 6000:
			{
				error = IGGException.exception("230102", "32").underlyingException(underlyingError);
			}
			break;
			case 5000:
			case 5001:
			{
				error = IGGException.exception("230103", "20").underlyingException(underlyingError);
			}
			break;
			default:
			{
				error = IGGException.exception("230101", "10").underlyingException(underlyingError);
			}
			break;
		}
		return error;
	}
	
	
	
	
	
}
