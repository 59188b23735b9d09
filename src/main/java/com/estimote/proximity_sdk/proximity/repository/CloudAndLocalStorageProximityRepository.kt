/*
 * Resolves proximity contexts for a tag in two steps. First it gets the tag's device identifiers
 * through a repository that pairs a cloud fetcher with a Room-backed local table. Then it joins
 * those identifiers with attachment rows read from the local database. Attachment rows are written
 * only by init, which downloads every attachment from the cloud and replaces the stored rows. The
 * extension functions at the bottom reshape each Rx result: tag rows become distinct ids,
 * attachment rows become a per-device map, and the map becomes context objects.
 */
package com.estimote.proximity_sdk.proximity.repository

import com.estimote.proximity_sdk.proximity.EstimoteProximityContext
import com.estimote.proximity_sdk.proximity.ProximityContext
import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachmentCloudModel
import com.estimote.proximity_sdk.proximity.repository.database.ProximityAttachmentEntity
import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase
import com.estimote.proximity_sdk.proximity.repository.database.ProximityTagEntity
import com.estimote.repository_plugin.Repository
import com.estimote.repository_plugin.buildRepository
import com.wafel.skald.api.SkaldLogger
import com.wafel.skald.api.createLogger
import io.reactivex.Completable
import io.reactivex.Single

internal class CloudAndLocalStorageProximityRepository(
        internal val proximityRoomDatabase: ProximityRoomDatabase,
        internal val proximityCloud: ProximityCloud
) : ProximityRepository {

    private val logger: SkaldLogger = createLogger(javaClass)

    private val tagRepository: Repository<String, List<String>> = buildRepository {
        withUpstream {
            fetcher { tag: String ->
                proximityCloud.getDeviceIdsForTag(tag)
                        .doOnSuccess { logger.debug("Fetched ${it.size} devices from cloud for tag $tag") }
                        .doOnError { logger.debug("Unable to fetch devices from cloud for tag $tag") }
            }
            // The checker unconditionally reports that new data exists.
            hasNewDataChecker { Single.just(true) }
        }
        withDownstream {
            // Tag rows are reduced to a deduplicated device-id list before being converted to a
            // Maybe.
            reader { key: String ->
                proximityRoomDatabase
                        .proximityTagDao
                        .getDeviceIdsForTag(key)
                        .tagsToApiModel()
                        .toMaybe()
                        .doOnSuccess { logger.debug("Read ${it.size} devices from local storage for tag $key") }
                        .doOnError { logger.debug("Unable to read devices from local storage for tag $key") }
            }
            // Each id becomes its own row paired with the tag, so ids [a, b] for tag t produce
            // rows (a, t) and (b, t).
            writer { tag: String, data: List<String> ->
                Completable.fromAction {
                    proximityRoomDatabase
                            .proximityTagDao
                            .insertList(data.map { ProximityTagEntity(it, tag) })
                }
            }
        }
    }

    /**
     * Every id from the tag repository yields one context, even a device with no stored
     * attachments. Attachments come only from whatever the last sync stored.
     */
    override fun getContextListForTag(tag: String): Single<List<ProximityContext>> = tagRepository[tag]
            .flatMap {
                proximityRoomDatabase
                        .proximityAttachmentDao
                        .getAllAttachmentsForDeviceIds(it)
                        .includeDevicesWithoutAttachments(it)
                        .attachmentsToApiModel(tag)
                        .doOnSuccess { logger.debug("Converted attachments: ${it.joinToString { "${it.info.deviceId}: ${it.tag}" }} ") }
            }

    /**
     * The sync swallows errors, so callers of init never receive an error signal.
     */
    override fun init() = syncAllAttachmentsWithCloud()

    /**
     * Always fails, for any caller.
     */
    override fun getAllContexts(): Single<List<ProximityContext>> {
        return Single.error(NotImplementedError("Downloading all items is not supported yet."))
    }

    private fun syncAllAttachmentsWithCloud() =
            proximityCloud
                    .getAllAttachments()
                    .flatMapCompletable { items: List<ProximityAttachmentCloudModel> ->
                        logger.debug("Downloaded attachments for ${items.size} devices.")
                        // Flattens each device's payload map into one row per entry, so device d
                        // with payload {floor: 1, room: A} yields two rows.
                        val itemsToSave = items.flatMap {
                            it.payload.map { entry -> ProximityAttachmentEntity(it.deviceId, entry.key, entry.value) }
                        }
                        // All old rows are removed before the new ones are inserted. An exception
                        // from either call is turned into completion by onErrorComplete below.
                        val deleted = proximityRoomDatabase.proximityAttachmentDao.deleteAll()
                        logger.debug("Deleted old attachments for $deleted devices.")
                        proximityRoomDatabase
                                .proximityAttachmentDao
                                .insertList(itemsToSave)
                        // Both database calls already ran synchronously inside this lambda, so an
                        // already-finished Completable is returned.
                        Completable.complete()
                    }
                    .onErrorComplete()

    // Devices that have no stored attachments are mapped to an empty list.
    internal fun Single<List<ProximityAttachmentEntity>>.includeDevicesWithoutAttachments(deviceIds: List<String>): Single<Map<String, List<ProximityAttachmentEntity>>> =
            map {
                // Rows [(a,k1), (a,k2), (b,k3)] with ids [a, b, c] give {a: 2 rows, b: 1 row, c:
                // empty}. Grouped devices keep first-appearance order, and the missing ids are
                // appended after them.
                it.groupBy(ProximityAttachmentEntity::deviceIdentifier).let { grouped ->
                    grouped + (deviceIds - grouped.keys).associate { it to emptyList<ProximityAttachmentEntity>() }
                }
            }

    /**
     * If one device has two rows with the same key, associate keeps the value of the later row.
     */
    internal fun Single<Map<String, List<ProximityAttachmentEntity>>>.attachmentsToApiModel(tag: String): Single<List<ProximityContext>> = map {
        it.map { (deviceId, attachmentList) ->
            EstimoteProximityContext(
                    EstimoteProximityContext.Info(deviceId),
                    tag,
                    attachmentList.associate { it.key to it.value }
            )
        }
    }

    /**
     * distinct drops repeated ids when the same device appears in several rows for the tag.
     */
    internal fun Single<List<ProximityTagEntity>>.tagsToApiModel() = map {
        it.map(ProximityTagEntity::deviceIdentifier)
    }.map { it.distinct() }
}
