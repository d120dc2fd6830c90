/*
 * Replacement for the relocated AWS Android SDK: told of records the stream refused for good.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

public interface DeadLetterListener {
    void onRecordsDropped(String streamName, List<byte[]> records);
}
