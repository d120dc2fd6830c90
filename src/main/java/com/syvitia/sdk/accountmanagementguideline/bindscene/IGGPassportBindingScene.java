/*
 * Binds a passport account to the account of the current session. bind starts the passport login
 * with the bind request code, and onActivityResult passes the host activity's results to the same
 * manager that started it. Once a token arrives, it is wrapped in a third-party authorization
 * profile and sent with the session access key to AccountService.bindToThirdPartyAccount. The
 * binding profile that comes back is added to the shared guideline before the listener gets the
 * bound id. setBehavior returns this, so it can be chained before bind.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.BindThirdPartyAccountListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

public class IGGPassportBindingScene {

    private static final String TAG = "IGGPassportBindingScene";

    /**
     * The same manager starts the login and receives onActivityResult, so the scene must be kept
     * alive from bind until the activity result arrives.
     */
    private IGGPassportLoginManager manager;

    private AccountService service;

    public IGGPassportBindingScene() {
        this.manager = new IGGPassportLoginManager();
        this.service = new AccountService();
    }

    public IGGPassportBindingScene setBehavior(IGGPassportLoginBehavior behavior) {
        manager.setBehavior(behavior);
        return this;
    }

    public void bind(Activity currentActivity, final IGGPassportBindingListener listener) {
        // This request code is different from REQUEST_CODE_LOGIN, which IGGPassportLoginScene uses.
        manager.login(IGGPassportLoginManager.REQUEST_CODE_BIND, currentActivity, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException error, IGGPassportTokenResult result) {
                // A login error ends the flow here with a null id, and no bind request is sent.
                if (error.isOccurred()) {
                    if(listener != null){
                        listener.onComplete(error, null);
                    }
                }else{
                    // No error but no token result: the listener gets a new exception with code
                    // 114101 that also wraps one of the same code as its underlying exception,
                    // plus a null id.
                    if(result == null){
                        LogUtils.e(TAG, "数据异常！");
                        listener.onComplete(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
                    }else{
                        IGGThirdPartyAuthorizationProfile authorizationProfile = new IGGThirdPartyAuthorizationProfile();
                        // IGGPassportLoginScene uses the same platform string when it checks the
                        // bind state.
                        authorizationProfile.setPlatform("iggaccount");
                        authorizationProfile.setToken(result.getToken());
                        service.bindToThirdPartyAccount(IGGSession.currentSession.getAccesskey() , authorizationProfile, new BindThirdPartyAccountListener() {
                            @Override
                            public void onComplete(IGGException e, String boundIGGId, IGGUserBindingProfile userBindingProfile) {
                                // The returned profile is added whatever e holds, before the
                                // listener is told.
                                IGGAccountManagementGuideline.sharedInstance().addUserBindingProfile(userBindingProfile);
                                listener.onComplete(e, boundIGGId);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Passes all three values to the manager unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        manager.onActivityResult(requestCode, resultCode, data);
    }

    public interface IGGPassportBindingListener{
        void onComplete(IGGException error, String playerId);
    }
}
