/*
 * Entry point for uploading and downloading battle records, holding the game id and storage that
 * each call hands to a fresh uploader or downloader. Both constructors check storage permissions
 * first and throw a RuntimeException when they are missing. The no-argument constructor takes the
 * game id and data center from the shared SDK instance.
 */
package com.syvitia.sdk.battle;

import android.Manifest;
import android.os.Build;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionsChecker;

public class IGGBattleRecordFacade {

	private static String TAG = "IGGBattleRecordFacade";
	private String gameId;
	private IGGStorage storage;
	
	/**
	 *
	 * @param gameId gameId 分配给游戏的ID
	 * @param storage IGGStorage
	 * @throws Exception
	 */
	public IGGBattleRecordFacade(String gameId,IGGStorage storage) throws Exception{
		// Determine permissions.
		assertPermissions();
		this.gameId = gameId;
		this.storage = storage;
	}


	/**
	 * 使用SDK提供的gameId/storage
	 */
	public IGGBattleRecordFacade(){

		// Determine permissions.
		assertPermissions();

		this.gameId = IGGSDKFundamental.sharedInstance().getGameId();
		this.storage = new IGGStorage(IGGSDKFundamental.sharedInstance().getDataCenter());
	}

	/**
	 * 判断是否有手机存储权限
	 */

	private void assertPermissions() {

		// From Android Q on, external storage permissions are not checked at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return;
		}

		// The exception escapes the constructor, so no facade is created without the permissions.
		if (isLackPermissionsForWork()) {
			throw new RuntimeException("lack Permissions(READ_EXTERNAL_STORAGE、WRITE_EXTERNAL_STORAGE).");
		}
	}

	private boolean isLackPermissionsForWork() {
		return PermissionsChecker.lacksPermissions(IGGSDKFundamental.sharedInstance().getApplication(),
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 上传战斗记录
	 * @param recordFile 战斗记录文件
	 * @param retryTimes  上传重试次数
	 * @param listener 回调上传监听
	 */
	public void upload(IGGBattleRecord recordFile, int retryTimes, final IGGBattleRecordUploader.IGGBattleRecordUpladerListener listener){

		// A new uploader per call means the retry counter never carries over between uploads.
		IGGBattleRecordUploader uploader = new IGGBattleRecordUploader(gameId, storage);
		try {
			uploader.setRetryTimes(retryTimes);
			uploader.upload(recordFile,listener);
		} catch (Exception e) {
			listener.onUplaoadFailed(IGGExceptionUtils.instantiatedIGGException("230202","10" ,103), recordFile, 103,e.getMessage());
			LogUtils.i(TAG,e.getMessage());
		}
	}



	/**
	 * 下载战斗记录
	 * @param fileName  战斗记录下载的名字
	 * @param filePath  下载保存路径下载的文件名 就是我们给它的命名 注意想后缀.gz .jpg
	 * @param listener 回调下载监听
	 */
	public void	download(String fileName , String filePath,final IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener listener){
		// Unlike upload, exceptions here are not turned into a listener callback.
		IGGBattleRecordDownloader downloader = new IGGBattleRecordDownloader(gameId,storage);
		downloader.download(fileName,filePath,listener);
	}


	
	
	
	
}
