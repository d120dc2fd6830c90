/*
 * Loads friend requests one page at a time through FriendsService and tracks paging state in one
 * IGGFriendsPaging shared by all calls on this loader. loadPage asks for a given page, while
 * loadPreviousPage and loadNextPage step from the current page and clamp the result between 1 and
 * the page amount that earlier responses stored. A successful response is parsed into
 * IGGFriendRequest objects, updates current page, total count and page amount, and gives the
 * callback a copy of the paging. Failures give the live paging object and a null list.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友请求加载器，用于加载好友请求列表的管理类。
 */
public class IGGFriendRequestsLoader {
    private static final String TAG = "IGGFriendRequestsLoader";
    private FriendsService friendsService;
    /**
     * Changed only inside the success handler of getRequestList; the page size is fixed at
     * construction.
     */
    private IGGFriendsPaging friendsPaging = new IGGFriendsPaging();

    /**
     * Package-private; IGGFriends creates loaders with its own service. pageSize must be nonzero,
     * since the success handler divides the total count by it.
     */
    IGGFriendRequestsLoader(int pageSize, FriendsService friendsService) {
        friendsPaging.setPageSize(pageSize);
        this.friendsService = friendsService;
    }


    /**
     * 加载指定页面的好友请求列表
     * @param pageNum 指定加载的页码，取值范围：从大于0开始
     * @param callback {@link OnLoadPageCallback}
     */
    public void loadPage(int pageNum, OnLoadPageCallback callback) {
        // The page number is passed on unchecked; if it is not positive, the current page is left
        // unchanged on success.
        getRequestList(pageNum, friendsPaging.getPageSize(), callback);
    }

    /**
     * 加载前一页的好友请求列表
     * @param callback  {@link OnLoadPageCallback}
     */
    public void loadPreviousPage(OnLoadPageCallback callback) {
        // Example: current page 1 gives 0, which is raised to 1; the upper clamp then applies
        // whatever page amount the paging holds.
        int pageNum = friendsPaging.getCurrent() - 1;
        pageNum = pageNum > 0 ? pageNum : 1;
        pageNum = pageNum > friendsPaging.getPageAmount() ? friendsPaging.getPageAmount() : pageNum;
        getRequestList(pageNum, friendsPaging.getPageSize(), callback);
    }

    /**
     * 加载后一页的好友请求列表
     * @param callback {@link OnLoadPageCallback}
     */
    public void loadNextPage(OnLoadPageCallback callback) {
        // Example: current page 3 with a page amount of 3 gives 4, clamped back to 3, so the last
        // page is reloaded.
        int pageNum = friendsPaging.getCurrent() + 1;
        pageNum = pageNum > 0 ? pageNum : 1;
        pageNum = pageNum > friendsPaging.getPageAmount() ? friendsPaging.getPageAmount() : pageNum;
        getRequestList(pageNum, friendsPaging.getPageSize(), callback);
    }

    /**
     * Parameters are final so the anonymous callback can read pageNum when the response arrives.
     */
    private void getRequestList(final int pageNum, final int pageSize,
                              final OnLoadPageCallback callback) {
        this.friendsService.getRequestList(pageNum, pageSize, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing or JSON-null listData ends with the 5000 data-format error, and the
                // paging is left untouched.
                if (jsonObject.isNull("listData")) {
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5000), friendsPaging, null);
                    return;
                }
                try {
                    List<IGGFriendRequest> requestList = new ArrayList<>();
                    JSONArray dataArray = jsonObject.getJSONArray("listData");
                    JSONObject dataObject;
                    IGGFriendRequest request;
                    // Each element must be a JSON object; otherwise getJSONObject throws and the
                    // 5001 branch below runs.
                    for (int i = 0; i < dataArray.length(); i++) {
                        dataObject = dataArray.getJSONObject(i);
                        request = new IGGFriendRequest();
                        request.parseFromJsonObject(dataObject);
                        requestList.add(request);
                    }

                    // Current page is set only after the whole list parsed, so a parse failure
                    // leaves the paging as it was.
                    if (pageNum > 0) {
                        friendsPaging.setCurrent(pageNum);
                    }
                    // optInt yields 0 when totalCount is absent or not a number.
                    int friendRequestAmount = jsonObject.optInt("totalCount");
                    friendsPaging.setFriendsAmount(friendRequestAmount);
                    // Rounds up: 23 requests with a page size of 10 give 2, and the remainder 3
                    // makes 3; 20 requests give exactly 2.
                    int pageAmount = (friendRequestAmount / friendsPaging.getPageSize());
                    pageAmount = friendRequestAmount % friendsPaging.getPageSize() == 0 ? pageAmount : pageAmount + 1;
                    // A count of 0 yields 0 pages, in which case the previous page amount is kept.
                    if (pageAmount > 0) {
                        friendsPaging.setPageAmount(pageAmount);
                    }
                    // The caller gets a copy, so changing it cannot alter this loader's clamping
                    // state.
                    IGGFriendsPaging friendsPagingCopy = new IGGFriendsPaging(friendsPaging);
                    callback.onComplete(IGGException.noneException(), friendsPagingCopy, requestList);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001), friendsPaging, null);
                }
            }

            @Override
            public void onError(IGGException exception) {
                // Server and connection errors pass the exception through unchanged with a null
                // list.
                callback.onComplete(exception, friendsPaging, null);
            }


            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception, friendsPaging, null);
            }

            // Codes specific to this request, all with the 3107 prefix; getDataFormatErrorCode
            // also feeds the two parse errors above.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310703";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310704";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310702";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310701";
            }
        });
    }

    /**
     * {@link IGGFriendRequestsLoader} 的回调
     */
    public interface OnLoadPageCallback {
        /**
         * 加载好友请求列表的完成回调
         * @param exception 异常，其包含错误码与错误信息
         * @param friendsPaging  {@link IGGFriendsPaging}
         * @param friendRequests 好友请求列表
         */
        void onComplete(IGGException exception, IGGFriendsPaging friendsPaging, List<IGGFriendRequest> friendRequests);
    }
}
