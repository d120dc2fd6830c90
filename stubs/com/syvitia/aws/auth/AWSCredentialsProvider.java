/*
 * Replacement for the relocated AWS Android SDK: hands the recorder its credentials.
 */
package com.syvitia.aws.auth;

public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();
}
