package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportParamsDefaultProxy;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

public class IGGPassportLoginManager {
    private static final String TAG = "IGGPassportLoginManager";

    /**
     * Sent as the version query parameter of the native app URI.
     */
    public final static int VERSION = 1;

    // LoginIGGPassport Activity Result Code
    public static final int RESULT_CODE_SUCEESS = 0x4201;   // 成功
    public static final int RESULT_CODE_FAILED = 0x4202;    // 失败
    public static final int RESULT_CODE_CANCEL = 0x4203;    // 取消

    // LoginIGGPassport Activity Result Key
    public static final String KEY_TOKEN = "IGG_PASSPORT_TOKEN";
    public static final String KEY_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";
    /**
     * Values that the result's KEY_EXCEPTION_CODE can carry; onActivityResult maps them to 114103
     * and 114104.
     */
    public static final int CANCEL_CODE = 1001;
    public static final int AUTH_FAILED_CODE = 1002;

    // start LoginIGGPassport Activity Request Code
    public static final int REQUEST_CODE_LOGIN = 0x4101; // 登录
    public static final int REQUEST_CODE_BIND = 0x4102;        // 绑定场景

    /**
     * Compared with the incoming request code in onActivityResult, so results belonging to other
     * requests are ignored.
     */
    private int requestCode;    // used for onActivityResult

    private IGGPassportLoginManagerRequestTokenListener listener;
    /**
     * Browser is the default, so the web view flow runs unless setBehavior picks the native one.
     */
    private IGGPassportLoginBehavior behavior = IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser;
    /**
     * Only the browser flow uses this, through IGGPassportParamsDefaultProxy.
     */
    private int headerBackground = 0xff222222;

    public void setBehavior(IGGPassportLoginBehavior behavior) {
        this.behavior = behavior;
    }

    public void setHeaderBackground(int headerBackground) {
        this.headerBackground = headerBackground;
    }

    /**
     * use startActivityForResult really fire IGGPassport login.
     * <p>
     * you must call onActivityResult, or you will not watch Intent result data.
     *
     * @param requestCode                      request code, {@link #REQUEST_CODE_LOGIN} or {@link #REQUEST_CODE_BIND}
     * @param context
     * @param loginManagerRequestTokenListener request result callback
     */
    public void login(int requestCode, Activity context, IGGPassportLoginManagerRequestTokenListener loginManagerRequestTokenListener) {

        // save requestCode
        this.listener = loginManagerRequestTokenListener;
        this.requestCode = requestCode;

        // 根据不同的场景拼接参数
        IGGPassportScenario scenario = IGGPassportScenario.IGGPassportScenarioLogin;
        // An unrecognized request code is only logged: the login scenario is used, and the code is
        // still stored for matching the result.
        if (REQUEST_CODE_LOGIN == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioLogin;
        } else if (REQUEST_CODE_BIND == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioBinding;
        } else {
            LogUtils.e(TAG, "unknown requestCode:" + requestCode);
        }

        // Both flows receive the compliance-review flag: the web view through its proxy, the
        // native app as for_audting=1 or 0 in the URI.
        boolean isForAuditing = IGGSDKFundamental.sharedInstance().inComplianceReview();

        // 如果是仅用浏览器
        if (behavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser) {
            IGGPassportWebViewActivity.startActivityForResult(context, requestCode, new IGGPassportParamsDefaultProxy(scenario.getScenario(), isForAuditing, headerBackground));
        } else if (behavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative){

            // The URI carries the scenario, the game id and secret key from IGGSDKFundamental, the
            // auditing flag and VERSION.
            Uri uri = Uri.parse("igg://igggameassistant/auth?scenario="+scenario.getScenario()+"&gameid="+ IGGSDKFundamental.sharedInstance().getGameId()+"&secrekey="+ IGGSDKFundamental.sharedInstance().getSecretKey()+"&for_audting="+(isForAuditing ? 1 : 0)+"&version="+VERSION);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try{
                // When no app can handle the URI, startActivityForResult throws
                // ActivityNotFoundException, which is caught below and reported as 114106 with no
                // result.
                context.startActivityForResult(intent, requestCode);
            }catch (Exception e){
                LogUtils.w(TAG, "没有匹配的APP，请下载安装", e);
                if(listener != null){
                    listener.onLoginIGGPassportResult(IGGException.exception("114106").underlyingException(IGGException.exception("114106")), null);
                }
            }

        } else {
            LogUtils.w(TAG, "unknow behavior:" + behavior);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);

        // 无结果数据返回时按空结果分发，监听者仍会收到结果码对应的回调
        Bundle bundle = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();

        // 执行回调
        if (requestCode == this.requestCode) {
            if (RESULT_CODE_SUCEESS == resultCode) {

                // 获得token信息，直接构建登录结果对象返回
                String token = bundle.getString(KEY_TOKEN);
                IGGPassportTokenResult result = new IGGPassportTokenResult();
                result.setToken(token);

                if (listener != null) {
                    // return success
                    listener.onLoginIGGPassportResult(IGGException.noneException(), result);
                }

            } else if (RESULT_CODE_FAILED == resultCode) {

                // 未获得token信息，进行错误分发
                String errorcode = bundle.getString(KEY_EXCEPTION_CODE);
                IGGException underlying = IGGException.exception(errorcode);

                // 114101 登录过程失败, 114102 参数失败, 114103 授权取消, 114104 / 114105 授权失败
                int code = parseIntSafety(errorcode);
                if (code == 0) {
                    // 解析失败
                    if (listener != null) {
                        listener.onLoginIGGPassportResult(IGGException.exception("114101").underlyingException(underlying), null);
                    }
                    return;
                } else if (900 < code && code < 1000) {
                    if (listener != null) {
                        listener.onLoginIGGPassportResult(IGGException.exception("114102").underlyingException(underlying), null);
                    }

                } else if (code > 1000) {
                    // 自定义错误码
                    if (code == CANCEL_CODE) {
                        // 授权取消
                        if (listener != null) {
                            listener.onLoginIGGPassportResult(IGGException.exception("114103").underlyingException(underlying), null);
                        }
                        return;
                    } else if (code == AUTH_FAILED_CODE) {
                        // 授权失败
                        if (listener != null) {
                            listener.onLoginIGGPassportResult(IGGException.exception("114104").underlyingException(underlying), null);
                        }
                    } else {
                        // 授权失败
                        if (listener != null) {
                            listener.onLoginIGGPassportResult(IGGException.exception("114105").underlyingException(underlying), null);
                        }
                    }
                } else {
                    // 授权失败
                    if (listener != null) {
                        listener.onLoginIGGPassportResult(IGGException.exception("114105").underlyingException(underlying), null);
                    }

                }

            } else if (RESULT_CODE_CANCEL == resultCode) {
                if (listener != null) {
                    // 授权取消
                    listener.onLoginIGGPassportResult(IGGException.exception("114103").underlyingException(IGGException.exception("114103")), null);
                }
            } else {

                if (listener != null) {
                    // 授权失败
                    listener.onLoginIGGPassportResult(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
                }
            }

            // 移除引用
            listener = null;
        }

    }

    /**
     * 解析IGGPassport服务端返回错误码和内部自定义错误码
     *
     * @return errorcode, 0 if it cannot be parsed
     */
    public static int parseIntSafety(String value) {

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return 0;
    }
}
