/*
 * Reads proximity attachments and the device ids for a tag from the cloud REST API.
 * getAllAttachments hands paginate a function that fetches one page and wraps it as a Page.
 * getDeviceIdsForTag unwraps the id list from a single response.
 */
package com.estimote.proximity_sdk.proximity.cloud

import com.estimote.android_ketchup.rx_goodness.Page
import com.estimote.android_ketchup.rx_goodness.paginate
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachmentCloudModel
import com.estimote.proximity_sdk.proximity.cloud.rest.ProximityCloudRestApi

import io.reactivex.Single

import kotlin.math.ceil

internal class EstimoteProximityCloud(
    private val proximityCloudRestApi: ProximityCloudRestApi
) : ProximityCloud {

    /**
     * Page numbers in this range start at 1 and end at 100.
     */
    private val ESTIMOTE_CLOUD_MAX_PAGES_RANGE = IntRange(1, 100)
    /**
     * Used only to turn the total item count into a page count.
     */
    private val ESTIMOTE_PAGE_SIZE = 100

    /**
     * Each response becomes a Page whose totalPages is the item count divided by the page size and
     * rounded up. For example, 250 items give ceil(2.5) = 3 pages, and 0 items give 0.
     */
    override fun getAllAttachments(): Single<List<ProximityAttachmentCloudModel>> =
        ESTIMOTE_CLOUD_MAX_PAGES_RANGE.paginate { pageNumber ->
            proximityCloudRestApi
                .getProximityAttachments(pageNumber)
                .map { proximityAttachmentsJsonModel ->
                    Page(
                        pageNumber = proximityAttachmentsJsonModel.meta.pageNumber,
                        totalPages = ceil(
                            proximityAttachmentsJsonModel.meta.totalItemCount.toDouble() / ESTIMOTE_PAGE_SIZE
                        ).toInt(),
                        data = proximityAttachmentsJsonModel.data
                    )
                }
        }

    override fun getDeviceIdsForTag(tag: String): Single<List<String>> {
        return proximityCloudRestApi
            .getDeviceIdsForTag(tag)
            .map { jsonDeviceIdsModel -> jsonDeviceIdsModel.data.deviceIds }
    }
}
