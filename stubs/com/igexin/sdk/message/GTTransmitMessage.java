/*
 * Stand-in for the GeTui push SDK's GTTransmitMessage (not served by the registries here): a
 * pass-through message's payload.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
