/*
 * Handles the email-account operations behind the password reset and change screens. Each call
 * forwards to IGGLogin or IGGAccountEmailAuthentication and passes the outcome to a listener type
 * defined here. checkCandidate turns the bind-state check into a candidate state, while the other
 * methods pass the exception and result through unchanged. Each scene creates one authentication
 * helper from the context given to its constructor.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordModifyListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordResetListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

public class IGGEmailPasswordResetScene {
    private IGGAccountEmailAuthentication authentication;

    public IGGEmailPasswordResetScene(Context context)
    {
        authentication = new IGGAccountEmailAuthentication(context);
    }

    /**
     * 邮箱状态检测
     *
     * @param email email
     * @param listener Listener
     */
    public void checkCandidate(String email, final IGGEmailStateListener listener){
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException exception, String account, boolean hasBoundInCurrentGame, boolean hasBoundInOtherGame) {
                // A binding in the current game takes priority over one in another game. For
                // example, an email bound in both games reports UNAVAIABLE. On error the state is
                // also UNAVAIABLE, and the exception is passed along so callers can tell the two
                // cases apart.
                if (exception.isNone()) {
                if(hasBoundInCurrentGame){
                    listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                }else if (hasBoundInOtherGame){
                    listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME);
                }
                else{
                    listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE);
                }
                } else {
                    listener.onComplete(exception, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                }
            }
        });
    }

    /**
     * 邮箱验证码发送
     *
     * @param email email
     * @param listener Listener
     */
    public void sendVerificationCode(String email, final IGGSendVerificationCodeListener listener){
        // Uses the reset variant of code sending and passes its result through unchanged.
        authentication.sendVerificationCodeForReset(email, new IGGEmailVerficationCodeSenderListener() {
            @Override
            public void onSend(IGGException exception, IGGEmailVerficationCodeSenderResult result) {
                listener.onComplete(exception, result);
            }
        });
    }
    /**
     * 修改邮箱密码
     *
     * @param currentPassword current password
     * @param password new password
     * @param listener Listener
     */
    public void reset(String currentPassword, String password, final IGGEmailUpdatePasswordListener listener){
        // This overload changes the password of the signed-in account from its current one. The
        // other overload resets it with a verification code.
        authentication.modifyEmailPassword(currentPassword, password, new IGGEmailPasswordModifyListener() {
            @Override
            public void onResult(IGGException exception) {
                listener.onComplete(exception);
            }
        });
    }
    /**
     * 重置邮箱密码
     *
     * @param account   账号
     * @param verficationCode 验证码
     * @param newPassword 新密码
     * @param listener Listener
     */
    public void reset(String account, String verficationCode, String newPassword, final IGGEmailResetPasswordListener listener){
        // resetEmailPassword takes the new password before the verification code, the reverse of
        // this method's parameter order.
        authentication.resetEmailPassword(account, newPassword, verficationCode, new IGGEmailPasswordResetListener() {
            @Override
            public void onResult(IGGException exception) {
                listener.onComplete(exception);
            }
        });
    }

    /**
     * Receives the candidate state worked out in checkCandidate.
     */
    public interface IGGEmailStateListener {
        void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState state);
    }

    public interface IGGSendVerificationCodeListener  {
        void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult result);
    }

    /**
     * Used by the current-password overload of reset.
     */
    public interface IGGEmailUpdatePasswordListener {
        void onComplete(IGGException exception);
    }

    /**
     * Used by the verification-code overload of reset.
     */
    public interface IGGEmailResetPasswordListener {
        void onComplete(IGGException exception);
    }
}
