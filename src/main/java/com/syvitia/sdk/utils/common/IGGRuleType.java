/*
 * IGGServiceURLBuilderManager sends PMS to the pay host and UMS to cgi.
 */
package com.syvitia.sdk.utils.common;

/**
 * The services that IGGServiceCall reaches: user management (accounts) and payment management.
 */
public enum IGGRuleType {
    UMS, PMS
}
