/*
 * Exposes a StreamConfig's access key and secret key as AWS credentials, reading the config on
 * each call.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.aws.auth.AWSCredentials
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig

/**
 * The stream's static keys.
 */
class Credentials(private val config: StreamConfig) : AWSCredentials {
    override fun getAWSAccessKeyId(): String = config.accessKey

    override fun getAWSSecretKey(): String = config.secretKey
}
