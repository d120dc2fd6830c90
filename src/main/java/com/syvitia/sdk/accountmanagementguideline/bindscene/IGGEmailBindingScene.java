/*
 * Walks a player through binding an email address to the current account: checkCandidate asks
 * IGGLogin whether the address is free, sendVerificationCode mails a code to it, and the first
 * bind overload submits the code and password through AccountService. The address is not passed
 * between these steps. checkCandidate stores it in the authentication object as the history email,
 * but only when the address is available, and the later two calls read it back from there, so they
 * rely on that order. The other bind overload takes the email and the current session's access key
 * directly and needs no earlier check. After either bind, a profile for the bound address goes to
 * the shared guideline before the caller's listener runs.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.BindEmailListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

@Deprecated
class IGGEmailBindingScene {

    /**
     * Holds the history email between calls on this scene, so checkCandidate, sendVerificationCode
     * and the verification-code bind must use the same instance.
     */
    private IGGAccountEmailAuthentication authentication;

    private AccountService service;

    public IGGEmailBindingScene(Context context) {
        authentication = new IGGAccountEmailAuthentication(context);
        service = new AccountService();
    }

    /**
     * The result maps as follows: an error gives UNAVAIABLE with a null id, bound here gives
     * UNAVAIABLE with the user id, bound only in another game gives AVALIABLE_BOUND_IN_OTHER_GAME,
     * and otherwise AVALIABLE. Only the last two outcomes record the email.
     */
    public void checkCandidate(final String email, final IGGEmailBindingCheckingListener listener) {
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(final IGGException exception, final String userId, final boolean hasBound, final boolean hasBoundOnOtherGame) {
                if (exception.isNone()) {
                    if (hasBound) {
                        // The history email is not touched on this path, so it keeps whatever an
                        // earlier call stored, if anything.
                        listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, userId);
                    } else {
                        if (hasBoundOnOtherGame) {
                            authentication.setHistoryEmail(email);
                            listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, userId);
                        } else {
                            authentication.setHistoryEmail(email);
                            listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE, userId);
                        }
                    }
                } else {
                    listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, null);
                }

            }
        });
    }

    /**
     * Takes no address. It sends to the stored history email, so checkCandidate must first have
     * reported the address as available.
     */
    public void sendVerificationCode(final IGGSendEmailVerificationCodeListener listener) {
        authentication.sendVerificationCodeForBinding(authentication.getHistoryEmail(), new IGGEmailVerficationCodeSenderListener() {
            @Override
            public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result) {
                listener.onComplete(error, result);
            }
        });
    }

    /**
     * The access key comes from the caller here, while the password-only overload reads it from
     * IGGSession.currentSession. The email again comes from the stored history email, not from an
     * argument.
     */
    public void bind(String accessKey, String verificationCode, String password, final IGGEmailVerificationCodeBindingListener listener) {
        service.bindToEmail(accessKey, authentication.getHistoryEmail(), password, verificationCode, new BindEmailListener() {

            @Override
            public void onBind(final IGGException error, boolean success, String boundEmail) {
                // The profile is added before the listener runs, whatever the error holds. create
                // returns null for an empty boundEmail, and in that case null is what gets passed
                // here.
                IGGAccountManagementGuideline.sharedInstance().addUserBindingProfile(create(boundEmail));
                listener.onComplete(error, boundEmail);
            }
        });
    }

    /**
     * No verification code is involved. This calls the bindToEmail variant that takes no code,
     * with the email given directly.
     */
    public void bind(String email, String password, final IGGEmailPasswordBindingListener listener) {
        service.bindToEmail(IGGSession.currentSession.getAccesskey(), email, password, new BindEmailListener() {

            @Override
            public void onBind(final IGGException error, boolean success, String boundEmail) {
                IGGAccountManagementGuideline.sharedInstance().addUserBindingProfile(create(boundEmail));
                listener.onComplete(error, boundEmail);
            }
        });
    }

    private IGGUserBindingProfile create(String email) {
        IGGUserBindingProfile userBindingProfile = null;
        if (!TextUtils.isEmpty(email)) {
            userBindingProfile = new IGGUserBindingProfile();
            userBindingProfile.setType("email");
            userBindingProfile.setHasBound(true);
            userBindingProfile.setDisplayName(email);
        }
        return userBindingProfile;
    }

    /**
     * playerId carries the user id from the bind check and is null when the check failed.
     */
    public interface IGGEmailBindingCheckingListener {
        void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState state, String playerId);
    }

    public interface IGGSendEmailVerificationCodeListener {
        void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult result);
    }

    public interface IGGEmailVerificationCodeBindingListener {
        void onComplete(IGGException error, String boundEmail);
    }

    public interface IGGEmailPasswordBindingListener {
        void onComplete(IGGException error, String boundEmail);
    }
}
