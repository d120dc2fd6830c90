/*
 * Backs an IStreamService with a KinesisRecorder. write saves each packet's string form to the
 * local cache under the configured stream name, flush submits all saved records, and purgeBuffer
 * deletes them without sending. The recorder is built once in init from static credentials, the
 * config's region and a dead-letter handler. Each of the three operations catches only
 * AmazonClientException, logging it and returning, so any other exception reaches the caller.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.aws.AmazonClientException
import com.syvitia.aws.internal.StaticCredentialsProvider
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.syvitia.aws.regions.Regions
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.util.LogUtils

import java.io.File

abstract class AWSKinesisStream(config: StreamConfig) : IStreamService {
    companion object {
        const val TAG = "AWSKinesisStream"
    }

    private var kinesisRecorder: KinesisRecorder?
    private var streamName: String = config.streamName

    init {
        //init credentials
        val cred = Credentials(config)
        val credentialProvider = StaticCredentialsProvider(cred)
        val kinesisConfig = KinesisRecorderConfig()
        kinesisConfig.withDeadLetterListener(DeadLetterHandler())

        // getCacheDir is called from this base-class constructor, before a subclass's own
        // properties are initialized, so an override must not depend on them.
        val recorderCacheDirectory = File(this.getCacheDir())
        // The Kinesis Recorder keeps records on disk until they're submitted
        kinesisRecorder = KinesisRecorder(
            recorderCacheDirectory,
            Regions.fromName(config.region),
            credentialProvider,
            kinesisConfig
        )
    }

    override fun flush() {
        try {
            kinesisRecorder?.submitAllRecords()
        } catch (ace: AmazonClientException) {
            LogUtils.e(TAG, "", ace)
        }
    }

    override fun purgeBuffer() {
        try {
            kinesisRecorder?.deleteAllRecords()
        } catch (ace: AmazonClientException) {
            LogUtils.e(TAG, "", ace)
        }
    }

    override fun write(packet: EventPacket) {
        try {
            // Nothing is sent here; the record stays on disk until flush submits it.
            kinesisRecorder?.saveRecord(packet.stringify(), streamName)
        } catch (ace: AmazonClientException) {
            LogUtils.e(TAG, "", ace)
        }
    }

    abstract fun getCacheDir(): String
}
