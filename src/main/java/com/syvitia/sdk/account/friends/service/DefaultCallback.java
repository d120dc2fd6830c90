/*
 * Turns the raw numeric errors and connection failures from APIGatewayCallbackImpl into
 * IGGException objects and routes them to the typed onError and onConnectionError overloads.
 * Subclasses supply the four error codes, so each feature, such as IGGFriendsLoader, labels
 * failures with its own codes.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.http.HTTPException;

import org.json.JSONObject;

public abstract class DefaultCallback implements Callback{

    @Override
    public void onError(int errorCode, JSONObject root) {
        // 5001: data format error, 5002: illegal request param
        if (5001 == errorCode) {
            onError(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),"20", 5001));
        } else if(5002 == errorCode){
            onError(IGGExceptionUtils.instantiatedIGGException(getIllegalRequestParamErrorCode(),"20", errorCode));
        }else {
            onError(IGGExceptionUtils.instantiatedIGGException(getBusinessErrorCode(),"20", errorCode));

        }
    }

    @Override
    public void onConnectionError(HTTPException exception) {
        // Connection failures combine the network error code with the code carried by the
        // HTTPException's error.
        onConnectionError(IGGExceptionUtils.instantiatedIGGException(getModelSystemNetworkErrorCode(),"32", exception.getError().getCode()));
    }

    public abstract void onError(IGGException exception);
    public abstract void onConnectionError(IGGException exception);
    public abstract String getModelSystemNetworkErrorCode();
    public abstract String getBusinessErrorCode();
    public abstract String getDataFormatErrorCode();
    public abstract String getIllegalRequestParamErrorCode();

}
