// Stand-in for the Estimote cloud plugin (not served): one page of a paged cloud answer.
package com.estimote.cloud_plugin.common.model

import com.google.gson.annotations.SerializedName

data class EstimoteCloudPage<T>(
    @SerializedName("meta") val meta: Meta,
    @SerializedName("data") val data: T
) {
    data class Meta(
        @SerializedName("page") val pageNumber: Int,
        @SerializedName("total") val totalItemCount: Int
    )
}
