/*
 * The constant names differ from the strings sent, e.g. BIND sends "binding" and CHANGE_STEP_NEW
 * sends "changing_new". Use getTypeName, not name(), when building a request.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * What a verification code sent to a phone number is for; the type name is the server's "scenario".
 */
public enum IGGMobilePhoneNumberVerificationScenario {
    LOGIN("login"),
    BIND("binding"),
    CHANGE_STEP_CURRENT("changing_current"),
    CHANGE_STEP_NEW("changing_new");

    private final String typeName;

    IGGMobilePhoneNumberVerificationScenario(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
