/*
 * Starts the passport login with the login request code and, once a token arrives, asks IGGLogin
 * whether that passport account is already bound. The answer is returned as an
 * IGGPassportLoginResult that holds the id, the bound flag and a context carrying the token.
 * Nothing here logs in; the caller decides what to do from the result. onActivityResult relays the
 * host activity's results to the same manager that started the flow, and setBehavior returns this
 * for chaining.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

public class IGGPassportLoginScene {

    private static final String TAG = "IGGPassportLoginScene";

    /**
     * The same manager starts the login and receives onActivityResult, so one scene instance must
     * span the whole flow.
     */
    private IGGPassportLoginManager manager;

    public IGGPassportLoginScene() {
        manager = new IGGPassportLoginManager();

    }

    public IGGPassportLoginScene setBehavior(IGGPassportLoginBehavior behavior) {
        manager.setBehavior(behavior);
        return this;
    }

    /**
     * Outcomes: a login error gives a null result, and a missing token result gives a new
     * exception with code 114101 and a null result. Otherwise the listener receives whatever the
     * bind check reports, together with its error.
     */
    public void checkCandidate(Activity currentActivity, final IGGPassportLoginCheckListener listener) {

        // This request code is different from REQUEST_CODE_BIND, which IGGPassportBindingScene uses.
        manager.login(IGGPassportLoginManager.REQUEST_CODE_LOGIN, currentActivity, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException error, final IGGPassportTokenResult result) {
                if (error.isOccurred()) {
                    if(listener != null){
                        listener.onComplete(error, null);
                    }
                }else{
                    if(result == null){
                        LogUtils.e(TAG, "数据异常！");
                        listener.onComplete(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
                    }else{
                        final IGGThirdPartyAuthorizationProfile authorizationProfile = new IGGThirdPartyAuthorizationProfile();
                        authorizationProfile.setPlatform("iggaccount");
                        authorizationProfile.setToken(result.getToken());
                        IGGLogin.sharedInstance().checkThirdPartyAccountHasBind(authorizationProfile, new IGGLogin.IGGCheckAccountBindStateListener() {
                            @Override
                            public void onComplete(IGGException e, String iggId, boolean hasBound, boolean locked) {
                                // The result is built whatever e holds. Only the id and the bound
                                // flag are kept; locked is dropped.
                                IGGPassportLoginResult loginResult = new IGGPassportLoginResult();
                                loginResult.setIGGId(iggId);
                                loginResult.setHasBound(hasBound);
                                // result is read from the outer callback, so its parameter is
                                // final. The token is stored so the caller receives it along with
                                // the bind state.
                                loginResult.setContext(new IGGPassportLoginContext(result.getToken()));
                                listener.onComplete(e, loginResult);
                            }
                        });
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        manager.onActivityResult(requestCode, resultCode, data);
    }

    public interface IGGPassportLoginCheckListener {
        void onComplete(IGGException error, IGGPassportLoginResult result);
    }
}
