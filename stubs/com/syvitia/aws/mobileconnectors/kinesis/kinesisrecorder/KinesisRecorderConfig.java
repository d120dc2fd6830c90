/*
 * Replacement for the relocated AWS Android SDK: the settings of a KinesisRecorder.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

/**
 * Holds only the dead letter listener, unlike the SDK's config, which also sets a storage limit
 * and client configuration.
 */
public class KinesisRecorderConfig {
    private DeadLetterListener deadLetterListener;

    public KinesisRecorderConfig withDeadLetterListener(DeadLetterListener listener) {
        this.deadLetterListener = listener;
        return this;
    }

    public DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }
}
