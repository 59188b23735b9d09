/*
 * Data implementation of GalrivoNode; id defaults to 0 and neighbour ids to an empty list.
 */
package com.galrivo.android.common.model

import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoNode

data class Node(
    override val coordinates: Coordinates,
    override val id: Long = 0,
    override val neighbours: Collection<Long> = listOf()
) : GalrivoNode
