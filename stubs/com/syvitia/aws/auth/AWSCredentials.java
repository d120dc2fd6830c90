/*
 * Replacement for the relocated AWS Android SDK: the access key pair a request is signed with.
 */
package com.syvitia.aws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
