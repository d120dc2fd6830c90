/*
 * Enums shared across the SDK in a class that cannot be instantiated; PaymentType and IGGLoginType
 * carry a server string alongside the constant name.
 */
package com.syvitia.sdk;

/**
 * Enumerations shared by the SDK's modules.
 */
public final class IGGSDKConstant {

    private IGGSDKConstant() {
    }

    /**
     * Data centers and regional centers.
     */
    public enum IGGIDC {
        SND, SG, TW, EU
    }

    public enum IGGFamily {
        IGG, FP
    }

    /**
     * Where the server took a config from (X-IGG tags 21, 11 and 12).
     */
    public enum IGGAppSource {
        REMOTE, LOCAL, RESCUE
    }

    public enum IGGAppConfigContentFormat {
        DEFAULT
    }

    public enum CDNType {
        STATIC_ADDRESS, DYNAMIC_ADDRESS
    }

    /**
     * Payment channels; the name is what the payment servers expect as payment_type.
     */
    public enum PaymentType {
        GOOGLE_PLAY("google_play"), HUAWEI("huawei"), SAMSUNG("samsung"), BAZAAR("bazaar"), AMAZON("amazon"),
        TSTORE("tstore");

        /**
         * getName returns this server string, not Enum.name(): GOOGLE_PLAY gives "google_play".
         */
        private final String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Account kinds; the type name is the one the account server sends in token_info.type.
     */
    public enum IGGLoginType {
        GUEST("guest"), IGG_ACCOUNT("iggaccount"), EMAIL("email"), MOBILE_PHONE_NUMBER("phone_no"),
        GOOGLE_PLAY("googleplay"), FACEBOOK("facebook"), AMAZON("amazon"), GAME_CENTER("gamecenter"),
        HUAWEI("huawei"), INSTAGRAM("instagram"), LINE("line"), TWITTER("twitter"), VK("vk"),
        WECHAT("wechat");

        private final String typeName;

        IGGLoginType(String typeName) {
            this.typeName = typeName;
        }

        /**
         * The login type for a server type name (case ignored), or null for an unknown name.
         */
        public static IGGLoginType getInstanceFromTypeName(String serverTypeName) {
            for (IGGLoginType type : values()) {
                // Matches either the server name or the constant name, ignoring case: "GooglePlay"
                // matches "googleplay", and "google_play" matches GOOGLE_PLAY; a null argument
                // matches nothing, so the result is null.
                if (type.typeName.equalsIgnoreCase(serverTypeName) || type.name().equalsIgnoreCase(serverTypeName)) {
                    return type;
                }
            }
            return null;
        }

        public static IGGLoginType getLoginTypeValue(IGGLoginType loginType) {
            return loginType;
        }
    }
}
