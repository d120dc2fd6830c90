/*
 * Holds server-supplied settings of the primary app on top of IGGAppConfig and answers whether an
 * APK update should come from a backup channel. shouldUpdateFromBackupChannel reads gameFlags
 * inside an IGGSDKTask and either reports an error at once or passes the listener to the nested
 * service client. That client sends a GET with the guest device id, brand and model, and turns
 * each response callback into a listener call with an IGGException and a flag. setGameFlags must
 * run before the check, because an unset value makes it fail.
 */
package com.syvitia.sdk.bean;

import android.os.Build;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.client.IGGServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.IGGSDKTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主App配置
 */

public class IGGPrimaryAppConfig extends IGGAppConfig {
    /**
     * Null means the flags were never set; shouldUpdateFromBackupChannel then reports 100106
     * without sending any request.
     */
    private Integer gameFlags = null;
    private String informType = "";
    private String appRatingStatus = null;
    private String metaData;

    public void setGameFlags(final Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    /**
     * 获取游戏主动通知配置
     */
    public String getInformType() {
        return informType;
    }

    public void setInformType(final String informType) {
        this.informType = informType;
    }

    /**
     * 获取应用评分状态
     */
    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public void setAppRatingStatus(final String appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(final String metaData) {
        this.metaData = metaData;
    }


    /**
     * 检查是否从备用渠道更新的结果回调
     */
    public interface IGGCheckApkUpdateChannelResultListener {
        void onResult(IGGException exception, boolean fromBackupChannel);
    }


    /**
     * In the two local branches the listener is called once, directly from the task; in the
     * request branch it is called from whichever response callback fires. The boolean is false on
     * every error path, so callers should check the exception first.
     */
    public void shouldUpdateFromBackupChannel(final IGGCheckApkUpdateChannelResultListener listener) {
        new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable() {
            @Override
            public Void run() throws Exception {
                if (IGGPrimaryAppConfig.this.gameFlags == null) {
                    listener.onResult(IGGExceptionUtils.instantiatedIGGException("100106",
                            "20", 5001), false);
                } else if ((IGGPrimaryAppConfig.this.gameFlags & 1) == 1) {
                    // Only bit 0 is tested: gameFlags 3 gives 3 & 1 = 1 and sends the request,
                    // while 2 gives 0 and falls through to 100107. The game id and secret key are
                    // read from IGGSDKFundamental at each call.
                    new UpdateChannelClient(IGGSDKFundamental.sharedInstance().getGameId(),
                            IGGSDKFundamental.sharedInstance().getSecretKey()).requestUpdateChannel(listener);
                } else {
                    listener.onResult(IGGExceptionUtils.instantiatedIGGException("100107",
                            "20", 5001), false);
                }
                return null;
            }
        }, null);
    }


    /**
     * Supplies its IGGServiceClient parent with a base URL from IGGURLHelper and a fixed API
     * version of "1.0".
     */
    private static class UpdateChannelClient extends IGGServiceClient {

        public UpdateChannelClient(final String gameId, final String secretKey) {
            super(gameId, secretKey);
        }

        @Override
        protected String baseUrl() {
            return IGGURLHelper.getIGGCheckAppUpdateChannelApi();
        }

        @Override
        protected String apiVersion() {
            return "1.0";
        }

        /**
         * The request path is gp/<gameId>/<IGGId> of the current session, e.g. gp/1001/42 for game
         * 1001 and user 42, sent together with the udid, brand and model parameters.
         */
        public void requestUpdateChannel(final IGGCheckApkUpdateChannelResultListener listener) {
            HashMap<String, String> params = new HashMap<>();
            params.put("udid", IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            get("gp/" + IGGSDKFundamental.sharedInstance().getGameId() + "/" + IGGSession.currentSession.getIGGId(),
                    params, null, new ResponseListener() {
                        @Override
                        public void onSuccess(final JSONObject json) {
                            try {
                                // Success requires data.from_backup_channel to be readable as a
                                // boolean; a missing data object or key, or an unreadable value,
                                // throws and is reported as 100104 instead.
                                listener.onResult(IGGException.noneException(), json.getJSONObject("data").getBoolean("from_backup_channel"));
                            } catch (Exception e) {
                                listener.onResult(IGGExceptionUtils.instantiatedIGGException("100104",
                                        "20", 5001), false);
                            }
                        }

                        @Override
                        public void onBusinessError(final int code, final JSONObject json) {
                            // Business errors pass the server's code through and use situation
                            // "10", unlike the "20" used on every other path here.
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException("100105",
                                    "10", code), false);
                        }

                        @Override
                        public void onFail(final int httpRequestCode) {
                            // Transport failures start as 100102 and are narrowed by code: 3000 or
                            // 4000 become 100103, and 5000, 5001 or 6000 become 100104, the same
                            // code used when the success body cannot be parsed. Any other code,
                            // such as 404, stays 100102.
                            IGGException e = IGGExceptionUtils.instantiatedIGGException("100102",
                                    "20", httpRequestCode);
                            switch (httpRequestCode) {
                                case 3000:
                                case 4000: {
                                    e = IGGExceptionUtils.instantiatedIGGException("100103", "20", httpRequestCode);
                                } break;
                                case 6000:
                                case 5000:
                                case 5001: {
                                    e = IGGExceptionUtils.instantiatedIGGException("100104",
                                            "20", httpRequestCode);
                                } break;
                                default: break;
                            }
                            listener.onResult(e, false);
                        }
                    });
        }
    }
}
