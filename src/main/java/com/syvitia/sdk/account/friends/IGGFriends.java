/*
 * Exposes friend operations: checking a relationship, reading a friend's profile, updating
 * remarks, sending and handling friend requests, and removing friends. Each method forwards to one
 * shared FriendsService and passes a DefaultCallback that turns the JSON response or error into a
 * call on the method's own callback interface. Every operation has its own set of four error
 * codes, sharing a prefix from 3101 to 3106. The same service object is handed to each loader
 * created here, so all of them use whichever compat proxy was set last.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsDefaultCompatProxy;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友管理器，用于管理好友、加好友等操作
 */
public class IGGFriends {
    /**
     * Tag for logging JSON parse failures.
     */
    private static final String TAG = "IGGFriends";
    /**
     * One service for this object and every loader it makes; it starts with the default compat
     * proxy.
     */
    private FriendsService friendsService = new FriendsService(new FriendsDefaultCompatProxy());

    /**
     * 设置 {@link IGGFriendsCompatProxy} 的兼容代理 | Set the {@code IGGFriendsCompatProxy} compatibly proxy {@link IGGFriendsCompatProxy}
     *
     * @param iggFriendsProxy The proxy of {@code iggFriendsProxy} {@link IGGFriendsCompatProxy}
     */
    public void setIGGFriendsProxy(IGGFriendsCompatProxy iggFriendsProxy) {
        // The service object is shared with loaders already created, so they see the new proxy
        // too.
        this.friendsService.setIGGFriendsProxy(iggFriendsProxy);
    }

    /**
     * 创建好友加载器  | Create friend loader
     *
     * @param pageSize 指定一页允许放置多少个项目  | To specify how many items will display
     * @return IGGFriendsLoader 的实例对象  | IGGFriendsLoader实例对象 {@link IGGFriendsLoader}
     */
    public IGGFriendsLoader makeFriendsLoaderWithPageSize(int pageSize) {
        // The loader is bound to this object's service; pageSize must be nonzero for its
        // page-amount division.
        return new IGGFriendsLoader(pageSize, this.friendsService);
    }

    /**
     * 创建好友请求加载器 | Create friend request loader
     *
     * @param pageSize 指定一页允许放置多少个项目  | To specify how many items will to display
     * @return IGGFriendRequestsLoader 的实例对象    | Instance object IGGFriendRequestsLoader{@link IGGFriendRequestsLoader}
     */
    public IGGFriendRequestsLoader makeFriendRequestsLoaderWithPageSize(int pageSize) {
        // Shares this object's service, so a proxy set before or after creation applies to its
        // requests.
        return new IGGFriendRequestsLoader(pageSize, this.friendsService);
    }


    /**
     * 检查目标用户是否是已登录用户的好友 | Check if the target user is a friend with logged user
     *
     * @param targetUserUID 目标用户的 UID  | Target user UID
     * @param callback 检查好友关系的回调  | Call back check friend relationship
     *                 {@link OnCheckRelationshipWithTargetCallback}
     */
    public void checkRelationshipWithTarget(String targetUserUID, final OnCheckRelationshipWithTargetCallback callback) {
        // The response must carry an exist field; its value alone decides the result.
        this.friendsService.isRelationExist(targetUserUID, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int result;
                // A missing or JSON-null exist gives the 5000 data-format error and a false
                // result.
                if (!jsonObject.isNull("exist")) {
                    try {
                        // getInt also accepts numeric strings; any other value throws and leads to
                        // the 5001 error.
                        result = jsonObject.getInt("exist");
                        // Only 0 means not friends; any other number, such as 1 or 2, counts as
                        // friends.
                        if (result == 0) {
                            callback.onComplete(IGGException.noneException(), false);
                        } else {
                            callback.onComplete(IGGException.noneException(), true);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                        // Error results still pass false, so callers must check the exception
                        // before trusting the flag.
                        callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001), false);
                    }
                } else {
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5000), false);
                }
            }

            @Override
            public void onError(IGGException exception) {
                // Server and connection errors report false with the exception from the service.
                callback.onComplete(exception, false);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception, false);
            }

            // Codes for this check use the 3101 prefix; the last digit pairs with the getter: 1
            // data format, 2 business, 3 network, 4 illegal parameter.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310103";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310104";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310102";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310101";
            }
        });
    }

    /**
     * 查询目标用户的好友的详细信息，请确保目标用户是已登录用户的好友
     *
     * @param targetUserUID 目标用户的 UID
     * @param callback {@link OnQueryFriendProfileCallback}
     */
    public void queryFriendProfile(String targetUserUID, final OnQueryFriendProfileCallback callback) {
        // The whole response object is parsed as the friend's profile.
        this.friendsService.getFriendInfo(targetUserUID, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                IGGFriend friend = new IGGFriend();
                // An empty object gives the 5000 data-format error and a null friend; the
                // IGGFriend created above is then discarded.
                if (jsonObject.length() == 0) {
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5000), null);
                    return;
                } else {
                    try {
                        // A parse failure inside IGGFriend gives the 5001 error and a null friend
                        // instead.
                        friend.parseFromJsonObject(jsonObject);
                        callback.onComplete(IGGException.noneException(), friend);
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                        callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001), null);
                    }
                }
            }

            @Override
            public void onError(IGGException exception) {
                // Errors always report a null friend, so callers must check the exception first.
                callback.onComplete(exception, null);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception, null);
            }

            // Codes for this query use the 3102 prefix, with the same last-digit pairing as the
            // relationship check.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310203";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310204";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310202";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310201";
            }
        });
    }

    /**
     * 更新好友的备注名称，请确保目标用户是已登录用户的好友
     *
     * @param friendUserUID 好友的用户 ID
     * @param remarks 好友的备注名
     * @param callback {@link OnUpdateFriendRemarksCallback}
     */
    public void updateFriendRemarks(String friendUserUID, String remarks, final OnUpdateFriendRemarksCallback callback) {
        // Success needs no response data; any body is ignored and only a none-exception is
        // reported.
        this.friendsService.updateFriendInfo(friendUserUID, remarks, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                // Server and connection errors both pass their exception straight through.
                callback.onComplete(exception);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception);
            }

            // Codes for updating remarks use the 3103 prefix.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310303";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310304";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310302";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310301";
            }
        });
    }

    /**
     * 通过指定目标用户的用户 ID 的方式，可以添加目标用户为自己的好友。
     *
     * @param targetUserUID 目标用户的 UID
     * @param remarks 目标用户的备注名
     * @param requestInfo 申请消息
     * @param callback {@link OnAddFriendCallback}
     */
    public void addFriend(String targetUserUID, String remarks, String requestInfo, final OnAddFriendCallback callback) {
        // The service receives the target, then the request message, then the remarks, an order
        // that differs from this method's parameters.
        this.friendsService.createRequest(targetUserUID, requestInfo, remarks, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Success is reported without reading the response.
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception);
            }

            // Codes for adding a friend use the 3104 prefix.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310403";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310404";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310402";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310401";
            }
        });
    }

    /**
     * 处理好友请求
     *
     * @param requestID 请求 ID
     * @param action    处理动作，取值请参考 {@link IGGFriendRequestAction}
     * @param remarks 备注名
     * @param callback {@link OnProcessFriendRequestCallback}
     */
    public void processFriendRequest(String requestID, IGGFriendRequestAction action, String remarks, final OnProcessFriendRequestCallback callback) {
        // action must be non-null, since its getAction value is sent instead of the object itself.
        this.friendsService.dealRequest(requestID, action.getAction(), remarks, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The response body is not read; success only confirms the server accepted the
                // action.
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception);
            }

            // Codes for processing a request use the 3105 prefix.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310503";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310504";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310502";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310501";
            }
        });
    }

    /**
     * 删除好友
     *
     * @param usserUID 用户 ID
     * @param boothWay 指定删除好友的方式，是否删除两者之间好友关系
     * @param callback  {@link OnUnfriendCallback}
     */
    public void unfriend(String usserUID, boolean boothWay, final OnUnfriendCallback callback) {
        // The flag becomes a number for the service: true gives 1, false gives 0.
        int type;
        if (boothWay) {
            type = 1;
        } else {
            type = 0;
        }
        // Same success and error handling as the other write operations: no response data is read.
        this.friendsService.deleteRelation(usserUID, type, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception);
            }

            // Codes for unfriending use the 3106 prefix, with the same last-digit pairing as the
            // other operations.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310603";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310604";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310602";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310601";
            }
        });
    }

    /**
     * {@link OnCheckRelationshipWithTargetCallback} 的回调
     */
    public interface OnCheckRelationshipWithTargetCallback {
        /**
         * 检查是否为好友关系 完成回调
         *
         * @param exception {@link IGGException}
         * @param result    是否是好友的结果
         */
        void onComplete(IGGException exception, boolean result);
    }

    /**
     * {@link OnQueryFriendProfileCallback} 的回调
     */
    public interface OnQueryFriendProfileCallback {
        /**
         * 查询好友概要文件 的完成回调
         *
         * @param exception {@link IGGException}
         * @param friend    指定好友的对象
         */
        void onComplete(IGGException exception, IGGFriend friend);
    }

    /**
     * {@link OnUpdateFriendRemarksCallback} 的回调
     */
    public interface OnUpdateFriendRemarksCallback {
        /**
         * 更新好友的备注名 完成回调
         *
         * @param exception 指定更新备注名方法的异常 Returns exception {@link IGGException}
         */
        void onComplete(IGGException exception);
    }

    /**
     * {@link OnAddFriendCallback} 的回调
     */
    public interface OnAddFriendCallback {
        /**
         * 添加好友 完成回调
         *
         * @param exception {@link IGGException}
         */
        void onComplete(IGGException exception);
    }

    /**
     * {@link OnProcessFriendRequestCallback} 的回调
     */
    public interface OnProcessFriendRequestCallback {

        /**
         * 处理好友的请求
         *
         * @param exception {@link IGGException}
         */
        void onComplete(IGGException exception);
    }

    /**
     * {@link OnUnfriendCallback} 的回调
     */
    public interface OnUnfriendCallback {
        /**
         * 删除好友 完成回调
         *
         * @param exception {@link IGGException}
         */
        void onComplete(IGGException exception);
    }


}
