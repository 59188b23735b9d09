package com.galrivo.android.common.modules.internal.amazon.config

/**
 * Configuration for amazon services
 * @param accessKey your access key to amazon account
 * @param secretKey your secret key to amazon account
 * @param sqsQueueName your queue name in amazon sqs
 */
data class AmazonConfig(
    val accessKey: String,
    val secretKey: String,
    val sqsQueueName: String
)
