/*
 * Holds the graph as an id-to-node map that subclasses search, and resolves ids or positions to
 * nodes before delegating the path search; setNodes must run first, as lookups return null until
 * then.
 */
package com.galrivo.android.common.modules.routing.beans

import com.galrivo.android.common.model.Node
import com.galrivo.android.common.sdk.model.Coordinates

abstract class Routing {

    protected var idNodeMap: Map<Long, Node>? = null

    /**
     * A later node with a duplicate id replaces the earlier one.
     */
    fun setNodes(nodes: List<Node>) {
        // Index nodes by their id.
        this.idNodeMap = nodes.associateBy { it.id }
    }

    fun getNodeById(id: Long): Node? {
        return this.idNodeMap?.get(id)
    }

    fun getNearestNode(position: Coordinates): Node? {
        // Linear scan over all nodes, giving null when the map is empty.
        return this.idNodeMap?.values?.minByOrNull {
            position.getDistanceTo(it.coordinates)
        }
    }

    abstract fun pathTo(startNode: Node, destinationNode: Node): List<Node>?

    fun pathTo(startNodeId: Long, destinationNodeId: Long): List<Node>? {
        val startNode = getNodeById(startNodeId)
        val destinationNode = getNodeById(destinationNodeId)
        return if (startNode != null && destinationNode != null) {
            pathTo(startNode, destinationNode)
        } else {
            null
        }
    }
}
