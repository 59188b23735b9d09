package com.galrivo.android.common.model.map.elements

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.modules.internal.network.types.FeatureToGalrivoDeserializer
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoObjectParameters

/**
 * This is the main rendering object which is used to render
 * a feature from GeoJSON feature collection.
 */
@JsonDeserialize(using = FeatureToGalrivoDeserializer::class)
abstract class IndoorObject(
    val properties: Properties? = null,
    val drawPosition: Coordinates,
    bounds: BoundingBox? = null,
    override val coordinates: List<Coordinates>
) : GalrivoObjectParameters {

    var bounds: BoundingBox? = bounds

    /**
     * True only when the image id is present and not empty; a missing id or missing properties gives
     * false.
     */
    override val hasIcon = properties?.indoorObjectImageId?.isNotEmpty() ?: false

    override val iconId = properties?.indoorObjectId

    /**
     * A label needs no image and a name that is not blank after trimming.
     */
    @get:JsonIgnore
    val canDrawLabel = properties?.indoorObjectImageId.isNullOrEmpty() &&
            properties?.indoorObjectName?.trim()?.isNotEmpty() ?: false

    @get:JsonIgnore
    val canDrawImage = !properties?.indoorObjectImageId.isNullOrEmpty()

    /**
     * Falls back from the explicit label position to the bounds center, then to drawPosition.
     */
    val labelPosition: Coordinates
        get() = properties?.indoorObjectLabelPosition
            ?: bounds?.center ?: drawPosition

    /**
     * Missing properties give an empty id rather than null.
     */
    override val id: String = properties?.indoorObjectId ?: ""
    override val name: String? = properties?.indoorObjectName
    override val type: String? = properties?.indoorObjectType
    override val tags: Set<String> = properties?.indoorObjectTags ?: setOf<String>()

    override fun getCenterPoint() =
        bounds?.center ?: drawPosition
}
