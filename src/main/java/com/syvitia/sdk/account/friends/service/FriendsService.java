/*
 * Builds each friends request in two steps: params starts a map with the caller's identity and one
 * named value, and the public method adds its own fields. post then resolves the UMS URL for the
 * path and enqueues the request without blocking. The proxy is read when the map is built, so
 * setIGGFriendsProxy affects only calls made after it. Results arrive later through the Callback,
 * never as a return value.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The friends API of the user management service. Every call is a POST signed in with the proxy's
 * access key; the reply {error:{code}, data} reaches the callback through APIGatewayCallbackImpl.
 */
public class FriendsService {
    /**
     * Not final, because setIGGFriendsProxy may replace it between calls.
     */
    private IGGFriendsCompatProxy proxy;
    /**
     * One client is shared by every call this service makes.
     */
    private final HTTPClientImpl client = new HTTPClientImpl();

    public FriendsService(IGGFriendsCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setIGGFriendsProxy(IGGFriendsCompatProxy proxy) {
        this.proxy = proxy;
    }

    /** data: {exist: 0 or 1} */
    public void isRelationExist(String uid, Callback callback) {
        post("/friends/relation/exist", params("uid", uid), callback);
    }

    /** data: the friend {uid, remarks, createdAt} */
    public void getFriendInfo(String uid, Callback callback) {
        post("/friends/relation/info", params("uid", uid), callback);
    }

    public void updateFriendInfo(String uid, String remarks, Callback callback) {
        Map<String, String> params = params("uid", uid);
        params.put("remarks", remarks);
        post("/friends/relation/update", params, callback);
    }

    public void createRequest(String uid, String requestInfo, String remarks, Callback callback) {
        Map<String, String> params = params("uid", uid);
        params.put("requestInfo", requestInfo);
        params.put("remarks", remarks);
        post("/friends/request/create", params, callback);
    }

    /**
     * action is the raw code, e.g. IGGFriendRequestAction.ACCEPT.getAction() gives 1, which is
     * sent as the string "1".
     */
    public void dealRequest(String requestId, int action, String remarks, Callback callback) {
        Map<String, String> params = params("requestId", requestId);
        params.put("action", String.valueOf(action));
        params.put("remarks", remarks);
        post("/friends/request/deal", params, callback);
    }

    /** type 1 removes the relation both ways, 0 only this user's side. */
    public void deleteRelation(String uid, int type, Callback callback) {
        Map<String, String> params = params("uid", uid);
        params.put("type", String.valueOf(type));
        post("/friends/relation/delete", params, callback);
    }

    /** data: {listData: [friend], totalCount} */
    public void getRelationList(int page, int pageSize, Callback callback) {
        // page and pageSize are sent as decimal strings, e.g. page 2 with size 20 sends "2" and
        // "20".
        Map<String, String> params = params("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        post("/friends/relation/list", params, callback);
    }

    /** data: {listData: [request], totalCount} */
    public void getRequestList(int page, int pageSize, Callback callback) {
        Map<String, String> params = params("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        post("/friends/request/list", params, callback);
    }

    /**
     * Returns a new HashMap each time, so callers may add entries. The named value is put last, so
     * a name of "access_token" or "game_id" would replace the identity put before it.
     */
    private Map<String, String> params(String name, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", proxy.getAccessKey());
        params.put("game_id", proxy.getGameId());
        params.put(name, value);
        return params;
    }

    private void post(String path, Map<String, String> params, Callback callback) {
        // The URL is built again for every call from the UMS rule and the path, e.g.
        // "/friends/relation/list".
        String url = IGGServiceURLBuilderManager.sharedInstance()
                .getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, path).build();
        HTTPRequest request = new HTTPRequest.Builder().url(url).method("POST").parameters(params).build();
        // enqueue returns at once. The wrapper calls one of the Callback methods when the HTTP
        // exchange ends.
        client.request(request).enqueue(new APIGatewayCallbackImpl(callback));
    }
}
