package com.syvitia.sdk.bean;

/**
 * Set on IGGSDKFundamental while the app is in a store's compliance review.
 */
public class ComplianceReviewConfiguration {
}
