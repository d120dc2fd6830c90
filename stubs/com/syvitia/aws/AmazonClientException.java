/*
 * Replacement for the relocated AWS Android SDK (not served by any registry here): the error a
 * Kinesis recorder call throws when a request cannot be completed.
 */
package com.syvitia.aws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
