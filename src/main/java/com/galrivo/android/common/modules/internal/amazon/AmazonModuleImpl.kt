package com.galrivo.android.common.modules.internal.amazon

import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.sqs.AmazonSQSClient
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.internal.amazon.config.AmazonConfig

class AmazonModuleImpl : AmazonModule {

    /**
     * The SQS client is created once and pinned to the EU_CENTRAL_1 region; the queue service's
     * address is the setting "galrivo.tracking.url" (a system property), pointing at this machine
     * unless it is set.
     */
    override var amazonSqsClient: AmazonSQSClient by provideSingleton {
        AmazonSQSClient(awsCredentials).apply {
            setRegion(Region.getRegion(Regions.EU_CENTRAL_1))
            setEndpoint(System.getProperty("galrivo.tracking.url", "http://localhost:8092/"))
        }
    }

    override val amazonConfig: AmazonConfig by provideSingleton { amazonConfig() }

    /**
     * The credentials come from the access and secret keys in the config, read once when first
     * needed.
     */
    private val awsCredentials: AWSCredentials by provideSingleton {
        BasicAWSCredentials(amazonConfig.accessKey, amazonConfig.secretKey)
    }

}
