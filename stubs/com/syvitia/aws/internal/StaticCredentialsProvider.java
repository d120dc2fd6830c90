/*
 * Replacement for the relocated AWS Android SDK: a provider that always gives the same keys.
 */
package com.syvitia.aws.internal;

import com.syvitia.aws.auth.AWSCredentials;
import com.syvitia.aws.auth.AWSCredentialsProvider;

public class StaticCredentialsProvider implements AWSCredentialsProvider {
    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public AWSCredentials getCredentials() {
        return credentials;
    }
}
