/*
 * Replacement for the relocated AWS Android SDK: the regions a stream may live in, by the names
 * that the library's own Regions lists.
 */
package com.syvitia.aws.regions;

/**
 * Unlike the AWS SDK's Regions, which calls equals on the argument, fromName here turns a null
 * name into the IllegalArgumentException instead of a NullPointerException.
 */
public enum Regions {
    US_GOV_WEST_1("us-gov-west-1"),
    US_GOV_EAST_1("us-gov-east-1"),
    US_EAST_1("us-east-1"),
    US_EAST_2("us-east-2"),
    US_WEST_1("us-west-1"),
    US_WEST_2("us-west-2"),
    EU_SOUTH_1("eu-south-1"),
    EU_SOUTH_2("eu-south-2"),
    EU_WEST_1("eu-west-1"),
    EU_WEST_2("eu-west-2"),
    EU_WEST_3("eu-west-3"),
    EU_CENTRAL_1("eu-central-1"),
    EU_CENTRAL_2("eu-central-2"),
    EU_NORTH_1("eu-north-1"),
    AP_EAST_1("ap-east-1"),
    AP_EAST_2("ap-east-2"),
    AP_SOUTH_1("ap-south-1"),
    AP_SOUTHEAST_1("ap-southeast-1"),
    AP_SOUTHEAST_2("ap-southeast-2"),
    AP_SOUTHEAST_4("ap-southeast-4"),
    AP_SOUTHEAST_5("ap-southeast-5"),
    AP_SOUTHEAST_7("ap-southeast-7"),
    MX_CENTRAL_1("mx-central-1"),
    AP_NORTHEAST_1("ap-northeast-1"),
    AP_NORTHEAST_2("ap-northeast-2"),
    SA_EAST_1("sa-east-1"),
    CA_CENTRAL_1("ca-central-1"),
    CN_NORTH_1("cn-north-1"),
    CN_NORTHWEST_1("cn-northwest-1"),
    ME_SOUTH_1("me-south-1"),
    AF_SOUTH_1("af-south-1"),
    AP_SOUTHEAST_3("ap-southeast-3"),
    ME_CENTRAL_1("me-central-1"),
    AP_SOUTH_2("ap-south-2"),
    IL_CENTRAL_1("il-central-1"),
    CA_WEST_1("ca-west-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Throws IllegalArgumentException for a name that is no region. */
    public static Regions fromName(String regionName) {
        for (Regions region : values()) {
            if (region.name.equals(regionName)) {
                return region;
            }
        }
        throw new IllegalArgumentException("Cannot create enum from " + regionName + " value!");
    }
}
