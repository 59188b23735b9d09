package com.galrivo.android.common.model.map.elements

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.galrivo.android.common.model.Node
import com.galrivo.android.common.modules.internal.network.types.FeatureCollectionToNodesCollectionDeserializer

/**
 * Path nodes of a map, read from a GeoJSON feature collection of points.
 */
@JsonDeserialize(using = FeatureCollectionToNodesCollectionDeserializer::class)
class NodesCollection(val nodes: MutableList<Node>)
