/*
 * Builds one read-only lookup per account request, turning a transport error code into a code
 * specific to that request. Every map has the same five keys and differs only by its four-digit
 * prefix, so a request's code is its prefix followed by a two-digit suffix. A lookup of any other
 * code gives null, which leaves the caller to pick its fallback. All the maps are built once, when
 * the class loads, and are shared by every caller.
 */
package com.syvitia.sdk.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * For each account request, the code that a transport error (3000, 4000, 5000, 5001, 6000)
 * becomes: xx02 when the network failed, xx03 when the server's data did not arrive whole. The
 * callers' own fallback is xx01.
 */
public class IGGErrorCodeMaps {

    /**
     * For example, GUEST_LOGIN_CODE_MAP.get("4000") gives "110202", get("5001") gives "110203",
     * and get("2000") gives null.
     */
    public static final Map<String, String> GUEST_LOGIN_CODE_MAP = map("1102");
    public static final Map<String, String> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = map("1104");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP = map("1109");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = map("1112");
    public static final Map<String, String> CHECK_DEVICE_BIND_STATE_CODE_MAP = map("1106");
    public static final Map<String, String> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = map("1105");
    public static final Map<String, String> CHECK_EMAIL_BIND_STATE_CODE_MAP = map("1103");
    public static final Map<String, String> MODIFY_EMAIL_PASSWORD_CODE_MAP = map("1130");
    public static final Map<String, String> RESET_EMAIL_PASSWORD_CODE_MAP = map("1131");
    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP = map("1124");
    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP = map("1125");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP = map("1107");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP = map("1108");
    public static final Map<String, String> EMAIL_LOGIN_CODE_MAP = map("1110");
    public static final Map<String, String> REQUEST_VERIFY_ACCESS_KEY_CODE_MAP = map("1119");
    public static final Map<String, String> REQUEST_ACCOUNT_INFO_CODE_MAP = map("1121");
    public static final Map<String, String> REQUEST_BINDING_PROFILE_CODE_MAP = map("1115");
    public static final Map<String, String> BIND_THIRDPARTY_ACCOUNT_CODE_MAP = map("1114");
    public static final Map<String, String> EMAIL_BIND_WITH_PASSWORD_CODE_MAP = map("1116");
    public static final Map<String, String> EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP = map("1116");
    public static final Map<String, String> BIND_MOBILE_PHONENUMBER_CODE_MAP = map("1114");
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP = map("1122");
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP = map("1123");
    public static final Map<String, String> MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP = map("1111");
    public static final Map<String, String> CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP = map("1116");
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP = map("1126");
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP = map("1127");
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP = map("1128");
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP = map("1129");

    /**
     * Keys and values are strings, so codes must be looked up as text; get(3000) with an int finds
     * nothing.
     */
    private static Map<String, String> map(String prefix) {
        Map<String, String> map = new HashMap<>();
        map.put("3000", prefix + "02");
        map.put("4000", prefix + "02");
        map.put("5000", prefix + "03");
        map.put("5001", prefix + "03");
        map.put("6000", prefix + "03");
        // The unmodifiable wrapper makes put and remove throw UnsupportedOperationException, so no
        // caller can change these shared constants under another.
        return Collections.unmodifiableMap(map);
    }
}
