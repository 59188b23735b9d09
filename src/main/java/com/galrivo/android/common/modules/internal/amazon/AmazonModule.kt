/*
 * Contract for an SQS client that can be replaced after creation, and its config; the default
 * method builds a config with every field left empty.
 */
package com.galrivo.android.common.modules.internal.amazon

import com.amazonaws.services.sqs.AmazonSQSClient
import com.galrivo.android.common.modules.internal.amazon.config.AmazonConfig

interface AmazonModule {
    var amazonSqsClient: AmazonSQSClient
    val amazonConfig: AmazonConfig

    /**
     * The SDK carries no account keys or queue of its own.
     */
    fun amazonConfig() = AmazonConfig(accessKey = "", secretKey = "", sqsQueueName = "")
}
