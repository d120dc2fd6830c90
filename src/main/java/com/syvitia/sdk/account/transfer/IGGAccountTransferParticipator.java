/*
 * Immutable wrapper around one access key, fixed at construction; it performs no checks on the
 * key.
 */
package com.syvitia.sdk.account.transfer;

/**
 * The signed-in account taking part in a transfer, known by its access key.
 */
public class IGGAccountTransferParticipator {
    private final String accessKey;

    public IGGAccountTransferParticipator(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
