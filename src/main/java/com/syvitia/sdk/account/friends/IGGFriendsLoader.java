/*
 * Loads the user's friend relation list one page at a time through FriendsService and turns each
 * JSON response into IGGFriend objects. One IGGFriendsPaging instance lives across calls. Each
 * successful load records the current page, the friend total and the derived page count in it. The
 * previous/next helpers compute their target page from that state. Results always arrive through
 * OnLoadPageCallback: a new IGGFriendsPaging on success, the shared instance on failure.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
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

public class IGGFriendsLoader {
    private static final String TAG = "IGGFriendsLoader";

    public interface OnLoadPageCallback {
        /**
         * Return a {@code List<IGGFriend>} object containing IGGFriend items, or null if the load process failed.
         * @param exception The result of the load, {@code IGGException.noneException()} on success.
         * @param friendsPaging A IGGFriendsPaging object indicating the paging information contains in the returned list.
         * @param friendsList A List object contains IGGFriend items.
         */
        void onComplete(IGGException exception, IGGFriendsPaging friendsPaging, List<IGGFriend> friendsList);
    }

    /**
     * Shared paging state that only the success path of getRelationList updates, so a failed load
     * leaves the current page, total and page amount as they were.
     */
    private IGGFriendsPaging friendsPaging = new IGGFriendsPaging();
    private FriendsService friendsService;

    IGGFriendsLoader(int pageSize, FriendsService friendsService){
        friendsPaging.setPageSize(pageSize);
        this.friendsService  = friendsService;

    }

    public void loadPage(int page, final IGGFriendsLoader.OnLoadPageCallback callback) {

        getRelationList(page, friendsPaging.getPageSize(), callback);
    }

    public void loadPreviousPage(final IGGFriendsLoader.OnLoadPageCallback callback) {

        // Clamps to 1..page amount, with the upper bound applied last so it wins when the page
        // amount is below 1; e.g. current 1 gives 0, which is raised to 1, so the first page is
        // reloaded.
        int previous = friendsPaging.getCurrent() - 1;
        previous  = previous > 0 ? previous : 1;
        previous = previous > friendsPaging.getPageAmount() ? friendsPaging.getPageAmount() : previous;
        getRelationList(previous, friendsPaging.getPageSize(), callback);
    }
    public void loadNextPage(final IGGFriendsLoader.OnLoadPageCallback callback) {

        // Example: current 3 with a page amount of 3 gives 4, which is lowered to 3, so the last
        // page is reloaded instead of a page past the end.
        int next = friendsPaging.getCurrent() + 1;
        next = (next > 0) ? next : 1;
        next = (next > friendsPaging.getPageAmount()) ? friendsPaging.getPageAmount() : next;
        getRelationList(next, friendsPaging.getPageSize(), callback);
    }

    private void getRelationList(final int page, final int pageSize, final OnLoadPageCallback callback){
        friendsService.getRelationList(page, pageSize, new DefaultCallback() {
            @Override
            public void onSuccess(JSONObject jsonData) {
                // isNull is true both when listData is absent and when it is JSON null. An empty
                // data payload reaches here from APIGatewayCallbackImpl as an empty JSONObject.
                if(jsonData.isNull("listData")){
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),"20", 5000), friendsPaging, null);
                }else{
                    try {
                        List<IGGFriend> iggFriendList = new ArrayList<>();
                        JSONArray array = jsonData.getJSONArray("listData");
                        for(int i = 0; i < array.length(); i++)
                        {
                            JSONObject iggFriendData = array.getJSONObject(i);
                            IGGFriend iggFriend = new IGGFriend();
                            iggFriend.parseFromJsonObject(iggFriendData);
                            iggFriendList.add(iggFriend);
                        }
                        // The page is recorded only after every entry has parsed, so a
                        // JSONException leaves the paging state untouched.
                        if(page > 0){
                            friendsPaging.setCurrent(page);
                        }
                        int amount = jsonData.optInt("totalCount");
                        friendsPaging.setFriendsAmount(amount);

                        // Ceiling division: 45 friends with page size 20 gives 2 full pages with a
                        // remainder of 5, so 3 pages.
                        int tempPageAmount = amount/friendsPaging.getPageSize();
                        tempPageAmount = amount%friendsPaging.getPageSize() != 0 ? tempPageAmount+1 : tempPageAmount;
                        // A total of 0 yields 0 pages, which is not stored, so the earlier page
                        // amount stays in place for the clamps in loadPreviousPage and
                        // loadNextPage.
                        if (tempPageAmount > 0) {
                            friendsPaging.setPageAmount(tempPageAmount);
                        }
                        // The callback receives a new IGGFriendsPaging built from the shared one,
                        // not the instance that later loads keep changing.
                        IGGFriendsPaging callPageInfo = new IGGFriendsPaging(friendsPaging);

                        callback.onComplete(IGGException.noneException(), callPageInfo, iggFriendList);
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                        callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),"20", 5001), friendsPaging, null);
                    }

                }
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception, friendsPaging, null);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception, friendsPaging, null);
            }

            // DefaultCallback plugs these four codes into the IGGException it builds for each
            // failure kind; the data format code is also used above for missing or malformed
            // listData.
            @Override
            public String getDataFormatErrorCode() {
                return "310801";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310802";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310804";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310803";
            }
        });
    }
}
