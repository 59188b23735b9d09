/*
 * Batches tracking events and sends them to an Amazon SQS queue whose URL is looked up
 * asynchronously on first use. add hands each event to a QueueThread. That thread is started only
 * once the queue URL is known, so events wait in the queue until the lookup succeeds, and each
 * later add retries a failed lookup. Each batch the thread processes becomes one SQS message: a
 * JSON body that groups event objects by type key, plus a device attribute and an optional visitor
 * attribute. Send and serialization errors are caught and ignored.
 */
package com.galrivo.android.common.modules.tracking

import com.amazonaws.services.sqs.AmazonSQSClient
import com.amazonaws.services.sqs.model.MessageAttributeValue
import com.amazonaws.services.sqs.model.SendMessageRequest
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.modules.internal.amazon.config.AmazonConfig
import com.galrivo.android.common.modules.settings.visitor.VisitorSettings
import com.galrivo.android.common.modules.threading.QueueThread
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.disposable.Disposable
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Internal implementation of [EventTracker].
 */
internal class EventTrackerImpl(private val config: Config) : EventTracker {

    /**
     * Collaborators are taken from the CommonFactory singleton when the tracker is constructed.
     */
    private val deviceId: String = CommonFactory.instance.deviceUuid
    private val visitorSettings: VisitorSettings = CommonFactory.instance.visitorSettings
    private val amazonSQSClient: AmazonSQSClient = CommonFactory.instance.amazonSqsClient
    private val amazonConfig: AmazonConfig = CommonFactory.instance.amazonConfig
    private val objectMapper: ObjectMapper = CommonFactory.instance.getJsonMapper()

    private var sqsQueueUrl: String? = null
    private var fetchSqsQueueUrlSubscription: Disposable? = null
    /**
     * Set while a lookup is pending, so concurrent add calls start at most one lookup.
     */
    private var fetchInProgress = AtomicBoolean(false)

    private val positionQueueThread = object : QueueThread<EventTracker.Event>(config.queueSize, config.batchMaxSize) {
        override fun processObjectsList(listOfObjects: List<EventTracker.Event>) {
            sqsQueueUrl?.let { queue -> pushToSqs(queue, listOfObjects) }
            // This thread is held for sendingIntervalSeconds after each batch, which is 10 seconds
            // with the default Config, and this pauses sending between batches.
            Thread.sleep(TimeUnit.SECONDS.toMillis(config.sendingIntervalSeconds))
        }
    }

    init {
        fetchSqsQueueUrl()
    }

    override fun add(event: EventTracker.Event) {
        positionQueueThread.add(event)

        // Until the URL is known, the event only waits in the queue and another lookup is
        // attempted.
        if (sqsQueueUrl != null) {
            positionQueueThread.start()
        } else {
            fetchSqsQueueUrl()
        }
    }

    internal fun fetchSqsQueueUrl() {
        if (sqsQueueUrl != null) {
            return
        }

        // compareAndSet lets only one caller start a lookup. doOnEach clears the flag on any
        // signal, so a failed lookup lets the next add try again.
        if (fetchInProgress.compareAndSet(false, true)) {
            fetchSqsQueueUrlSubscription?.dispose()
            fetchSqsQueueUrlSubscription = getQueueUrl()
                .doOnSubscribe { fetchInProgress.set(true) }
                .doOnEach { fetchInProgress.set(false) }
                .subscribe({}, {}, { queueUrl ->
                    sqsQueueUrl = queueUrl
                    // Starting here lets events queued before the lookup finished be sent.
                    positionQueueThread.start()
                })
        }
    }

    internal fun pushToSqs(sqsQueueUrl: String, list: List<EventTracker.Event>) {
        if (list.isEmpty()) {
            return
        }

        // Any failure while building or sending the message is caught and ignored.
        try {
            val body = buildMessageBody(list)
            val request = SendMessageRequest().apply {
                this.queueUrl = sqsQueueUrl
                messageAttributes = buildMessageAttributes()
                messageBody = body
            }

            amazonSQSClient.sendMessage(request)
        } catch (e: Exception) {
            //Ignore
        }
    }

    private fun buildMessageAttributes(): Map<String, MessageAttributeValue> {
        val map = HashMap<String, MessageAttributeValue>()
        map["device_id"] = MessageAttributeValue().apply {
            dataType = "String"
            stringValue = deviceId
        }

        // device_id is always attached, and visitor_id only when a visitor id has been set.
        if (visitorSettings.visitorId.isSet) {
            val visitorId = visitorSettings.visitorId.getOrDefault("")
            map["visitor_id"] = MessageAttributeValue().apply {
                dataType = "String"
                stringValue = visitorId
            }
        }

        return map
    }

    fun buildMessageBody(events: List<EventTracker.Event>): String {
        return try {
            // Example: events A(click), B(view), C(click) give a map of click to [A's object, C's
            // object] and view to [B's object]. groupBy keeps keys in order of first appearance. A
            // serialization failure yields an empty body.
            return events.groupBy { it.typeKey }
                .mapValues {
                    it.value.map { event -> event.eventObject }
                }.let { eventsGroupedByType ->
                    objectMapper.writeValueAsString(eventsGroupedByType)
                }
        } catch (e: JsonProcessingException) {
            ""
        }
    }

    private fun getQueueUrl(): Observable<String> {
        // Looks up the queue URL by the configured queue name when subscribed, on the shared
        // cached executor, so the blocking SQS call stays off the caller's thread.
        return Observable.just { amazonSQSClient.getQueueUrl(amazonConfig.sqsQueueName).queueUrl }
            .subscribeOn(CommonFactory.instance.cachedExecutor)
    }

    /**
     * queueSize and batchMaxSize are passed to the QueueThread constructor, and
     * sendingIntervalSeconds sets the pause after each batch.
     */
    data class Config(
        val queueSize: Int = 200,
        val batchMaxSize: Int = 100,
        val sendingIntervalSeconds: Long = 10
    )
}
