/*
 * Receives the records the recorder gave up on and logs only how many there were and which stream
 * they came from; the record bytes are not passed on.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener
import com.syvitia.util.LogUtils

/**
 * Logs the records that the stream refused and the recorder dropped.
 */
class DeadLetterHandler : DeadLetterListener {
    override fun onRecordsDropped(streamName: String, records: List<ByteArray>) {
        LogUtils.e(TAG, "${records.size} records dropped from $streamName")
    }

    companion object {
        const val TAG = "DeadLetterHandler"
    }
}
