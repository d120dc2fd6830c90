/*
 * Drives email sign-in: it checks whether an address is already bound, sends a verification code
 * for creating an account, and creates or logs in an account through IGGLogin. Each method
 * forwards to IGGLogin or to the authentication object and hands the result to the caller's
 * listener unchanged. checkCandidate stores the history email for available addresses, and
 * sendVerificationCode stores it after any send result. No login method reads it, because each
 * takes the email and password as arguments. The two login overloads differ only in listener type:
 * one calls createAndLoginWithEmail and the other calls loginWithEmail.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

@Deprecated
class IGGEmailLoginScene {

    /**
     * Holds the history email written by checkCandidate and sendVerificationCode. Nothing in this
     * class reads it back.
     */
    private IGGAccountEmailAuthentication authentication;

    public IGGEmailLoginScene(Context context) {
        authentication = new IGGAccountEmailAuthentication(context);
    }

    /**
     * Uses the same outcome mapping as the binding scene: an error gives UNAVAIABLE with a null
     * id, bound gives UNAVAIABLE with the id, and the two available states also record the email.
     */
    public void checkCandidate(final String email, final IGGEmailLoginCheckListener listener) {
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(final IGGException exception, final String userId, final boolean hasBound, final boolean hasBoundOnOtherGame) {
                if (exception.isNone()) {
                    if (hasBound) {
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
     * Asks for a code for creating an account, not for binding, and takes the address as an
     * argument instead of relying on an earlier check.
     */
    public void sendVerificationCode(final String email, final IGGSendEmailVerificationCodeListener listener) {
        authentication.sendVerificationCodeForCreating(email, new IGGEmailVerficationCodeSenderListener() {
            @Override
            public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result) {
                // The address is stored inside the callback, so it is recorded only once the send
                // finishes, and it is recorded even when error reports a failure.
                authentication.setHistoryEmail(email);
                listener.onComplete(error, result);
            }
        });
    }

    /**
     * Only this path sends the verification code. The password overloads below create or log in
     * with the email and password alone.
     */
    public void createAndLogin(String email, String password, String verificationCode, final IGGEmailCreateAndLoginListener listener) {
        IGGLogin.sharedInstance().createAndLoginWithNewEmail(email, password, verificationCode, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                listener.onComplete(exception, session);
            }
        });
    }

    /**
     * Both listener types declare onComplete(IGGException, IGGSession), so a lambda or method
     * reference matches both overloads. Callers must name the listener type to pick this one,
     * which goes to createAndLoginWithEmail.
     */
    public void login(String email, String password, final IGGEmailCreateAndLoginListener listener){
        IGGLogin.sharedInstance().createAndLoginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggSession) {
                listener.onComplete(e, iggSession);
            }
        });
    }

    /**
     * Selected by an IGGEmailPasswodLoginListener, this overload only logs in through
     * loginWithEmail and never creates an account.
     */
    public void login(String email, String password, final IGGEmailPasswodLoginListener listener){
        IGGLogin.sharedInstance().loginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggSession) {
                listener.onComplete(e, iggSession);
            }
        });
    }

    public interface IGGEmailLoginCheckListener {
        void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState state, String playerId);
    }

    public interface IGGSendEmailVerificationCodeListener {
        void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult result);
    }

    public interface IGGEmailCreateAndLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }

    public interface IGGEmailPasswodLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }
}
