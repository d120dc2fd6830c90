/*
 * Defines the SDK's error value, which carries a string code, a situation tag, an optional
 * suggestion and an optional nested IGGException. Instances come only from the static factories,
 * because the constructor is private; suggestion and underlyingException return this, so they can
 * be chained after construction. The code "0" marks a result with no error, which lets callers
 * pass a noneException through the same listener parameter as a real failure and test it with
 * isNone or isOccurred. createException wraps a lower-level exception under a new code chosen from
 * a mapping table and the numeric source code.
 */
package com.syvitia.sdk.error;

import com.syvitia.util.LogUtils;

import java.util.Map;

/**
 * 异常
 */
public class IGGException extends Exception {
    private static final String TAG = "IGGException";
    /**
     * 无异常时的错误码
     */
    private static final String NO_EXCEPTION_CODE = "0";

    /**
     * 错误唯一码
     */
    private String code;

    /**
     * 错误的解决方案建议
     */
    private String suggestion;

    /**
     * 异常发生时的业务场景上下文
     */
    private String situation;

    /**
     * 底层异常
     */
    private IGGException underlyingException;

    private IGGException(final String code, final String situation) {
        this.code = code;
        this.situation = situation;
    }

    /**
     * 判断是否没有IGG异常
     *
     * @return 如果错误码为"0"，则返回true，否则返回false。
     */
    public boolean isNone() {
        // The comparison is made on the constant, so a null code counts as an error: isNone gives
        // false and isOccurred gives true.
        return NO_EXCEPTION_CODE.equals(code);
    }

    /**
     * 判断是否有IGG异常
     *
     * @return 如果错误码不为"0"，则返回true；如果错误码为"0"，则返回false。
     */
    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(code);
    }

    /**
     * 获取错误码
     *
     * @return 返回错误码
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取根节点错误码
     *
     * @return 底层异常不为空，则返回底层异常的错误码；底层异常对象为空，则返回空字符串("")。
     */
    public String getBaseErrorCode() {
        // Looks only one level down; for a chain A → B → C this returns B's code, not C's.
        if (null != underlyingException) {
            return underlyingException.getCode();
        }
        return "";
    }

    /**
     * 获取错误发生的情况
     *
     * @return 异常发生的情况。
     */
    public String getSituation() {
        return situation;
    }

    /**
     * 获取异常错误的建议
     *
     * @return 返回建议。
     */
    public String getSuggestion() {
        return suggestion;
    }

    /**
     * 设置异常错误的建议
     *
     * @param suggestion 异常建议。
     * @return 返回IGGException对象自身
     */
    public IGGException suggestion(final String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    /**
     * 获取底层异常
     *
     * @return {@link com.syvitia.sdk.error.IGGException} 底层异常。
     */
    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    /**
     * 设置底层异常
     *
     * @param underlyingException {@link com.syvitia.sdk.error.IGGException} 底层异常。
     * @return 返回IGGException对象自身
     */
    public IGGException underlyingException(final IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    /**
     * @return 返回IGGException的错误码
     */
    public String getReadableUniqueCode() {
        return code;
    }

    /**
     * @return 返回IGGException的Integer错误码，无法转换时返回0
     */
    public int getCodeInteger() {
        try {
            // Codes that are null, non-numeric or outside int range all throw here and yield 0
            // after logging, so a result of 0 cannot tell a parse failure from the code "0".
            return Integer.parseInt(code);
        } catch (Exception e) {
            LogUtils.e(TAG, "transform code to Integer error.code:" + code, e);
        }
        return 0;
    }

    /**
     * 初始化异常
     *
     * @param code       错误码
     * @param suggestion 建议
     * @param situation  发生的情况
     * @param underlyingException 底层异常
     * @return 新的IGGException对象
     */
    public static IGGException exception(final String code, final String suggestion, final String situation, final IGGException underlyingException) {
        IGGException ex = new IGGException(code, situation);
        ex.suggestion(suggestion).underlyingException(underlyingException);
        return ex;
    }

    public static IGGException exception(final String code, final String situation) {
        return new IGGException(code, situation);
    }

    public static IGGException exception(final String code) {
        return new IGGException(code, "");
    }

    public static IGGException noneException() {
        IGGException ex = new IGGException(NO_EXCEPTION_CODE, "");
        ex.suggestion("").underlyingException(null);
        return ex;
    }

    /**
     * The mapped code is used only for source codes 3000 and 4000 (situation "32") or 6000
     * (situation "20"); every other source code gets defaultCode and situation "10", even when a
     * mapping exists. For example, source "4000" with no entry in errorMappings yields defaultCode
     * with "32", while source "1234" mapped to "X" still yields defaultCode with "10". Neither
     * sourceException nor errorMappings may be null.
     */
    public static IGGException createException(final IGGException sourceException, final Map<String, String> errorMappings, final String defaultCode) {

        String adaptCode = errorMappings.get(sourceException.getCode());
        if (adaptCode == null) {
            adaptCode = defaultCode;
        }

        int sourceCode = sourceException.getCodeInteger();
        switch (sourceCode) {
            case 3000:
            case 4000: {
                return IGGException.exception(adaptCode, "32").underlyingException(sourceException);
            }
            case 6000: {
                return IGGException.exception(adaptCode, "20").underlyingException(sourceException);
            }
            default:break;
        }

        return IGGException.exception(defaultCode, "10").underlyingException(sourceException);
    }

    @Override
    public String toString() {
        return "IGGException{" +
                "code='" + code + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", situation='" + situation + '\'' +
                ", underlyingException=" + underlyingException +
                '}';
    }
}
