/*
 * Keeps one manager for the whole process that lazily creates, shows and closes at most one
 * change-password dialog and one password-retrieve dialog. sharedInstance and each show and close
 * method are synchronized, so calls from different threads take turns. A show call reuses the
 * cached dialog and only updates its close-icon state, until the matching close call dismisses it
 * and clears the field. The next show then builds a fresh dialog from the context it is given.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

/**
 * 电子邮件认证的密码的 Dialog 管理器，用于管理修改密码、找回密码的 Dialog 对象的打开、关闭操作
 *
 */
public class IGGEmailPasswordDialogManager {
    private static final String TAG = "EmailPasswordDialogManager";
    /**
     * Created on the first sharedInstance call and never cleared afterwards.
     */
    private static IGGEmailPasswordDialogManager instance;
    private IGGEmailPasswordModificationDialog passwordModificationDialog;
    private IGGEmailPasswordRetrieveDialog passwordRetrieveDialog;

    private IGGEmailPasswordDialogManager() {

    }

    public static synchronized IGGEmailPasswordDialogManager sharedInstance() {
        if (instance == null) {
            instance = new IGGEmailPasswordDialogManager();
        }
        return instance;
    }


    /**
     * 显示修改密码的 Dialog
     *
     * @param context
     * @param closeIconVisibleState 关闭按钮的可见状态，取值来自 View.VISIBLE 常量或 View.INVISIBLE 常量或 View.GONE 常量
     */
    public synchronized void showPasswordModificationDialog(Context context, int closeIconVisibleState) {
        // The context is used only when no dialog is cached; while one is held, the context passed
        // to later calls is ignored.
        if (passwordModificationDialog == null) {
            passwordModificationDialog = new IGGEmailPasswordModificationDialog(context);
        }
        // Applied on every call, so a reused dialog picks up the new state, because its show
        // builds a new viewer that copies this value.
        passwordModificationDialog.setCloseIconVisible(closeIconVisibleState);

        passwordModificationDialog.show();
    }


    /**
     * 关闭修改密码的 Dialog
     */
    public synchronized void closePasswordModificationDialog() {
        if (passwordModificationDialog != null) {
            passwordModificationDialog.close();
            // Dropping the reference makes the next show build a new dialog instead of reusing
            // this one.
            passwordModificationDialog = null;
        }
    }


    /**
     * 显示找回密码的 Dialog
     *
     * @param context
     * @param closeIconVisibleState 关闭按钮的可见状态，取值来自 View.VISIBLE 常量或 View.INVISIBLE 常量或 View.GONE 常量
     */
    public synchronized void showPasswordRetrieveDialog(Context context, int closeIconVisibleState) {
        // Same caching rule as the modification dialog: the context only matters when nothing is
        // cached.
        if (passwordRetrieveDialog == null) {
            passwordRetrieveDialog = new IGGEmailPasswordRetrieveDialog(context);
        }
        passwordRetrieveDialog.setCloseIconVisible(closeIconVisibleState);
        passwordRetrieveDialog.show();
    }


    /**
     * 关闭找回密码的 Dialog
     */
    public synchronized void closePasswordRetrieveDialog() {
        if (passwordRetrieveDialog != null) {
            passwordRetrieveDialog.close();
            // Cleared so a later show starts from a new dialog bound to the caller's current
            // context.
            passwordRetrieveDialog = null;
        }
    }


    /**
     * 关闭激活的对话框
     */
    public synchronized void closeActivedDialog() {
        // Closes both kinds in turn; each close does nothing when its dialog was never shown or
        // was already closed.
        closePasswordModificationDialog();
        closePasswordRetrieveDialog();
    }


}
