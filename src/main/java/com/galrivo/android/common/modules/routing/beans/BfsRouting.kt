/*
 * Finds a path with the fewest edges between two nodes of the graph held by Routing. Bfs runs a
 * full breadth-first search from the start when constructed, recording each reached id's
 * predecessor and distance, and pathTo walks those predecessors back from the destination,
 * building a new search per request.
 */
package com.galrivo.android.common.modules.routing.beans

import com.galrivo.android.common.model.Node
import java.util.LinkedList
import java.util.Stack

class BfsRouting : Routing() {

    private class Bfs constructor(val nodesMap: Map<Long, Node>, val startNode: Node) {

        val marked = mutableMapOf<Long, Boolean>()
        val edgeTo = mutableMapOf<Long, Long>()
        val distTo = mutableMapOf<Long, Int>()

        init {

            distTo.clear()
            distTo[startNode.id] = 0

            val queue = LinkedList<Node>()
            queue.add(startNode)
            marked[startNode.id] = true

            while (!queue.isEmpty()) {
                val node = queue.poll()
                val (_, v, neighbours) = node

                for (w in neighbours) {
                    val node2 = nodesMap[w]

                    // Ids are claimed on first sight, so distances come out as 0 for the start, 1
                    // for its neighbours and 2 for theirs; ids absent from nodesMap are marked but
                    // never expanded.
                    if (marked[w] == null || !marked[w]!!) {
                        edgeTo[w] = v
                        distTo.remove(w)
                        if (distTo[v] != null) distTo[w] = distTo[v]!! + 1
                        marked[w] = true

                        if (node2 != null) {
                            queue.add(node2)
                        }
                    }
                }
            }
        }

        fun hasPathTo(nodeId: Long) = marked[nodeId] ?: false

        fun pathTo(destinationNode: Node): List<Node>? {

            if (!Bfs(nodesMap, startNode).hasPathTo(destinationNode.id)) {
                return null
            }

            val stack = Stack<Node>()
            var id = destinationNode.id

            // Steps back until distance 0, the start; nodes are pushed destination first, so the
            // returned list runs from destination to start.
            while (distTo[id] ?: 0 != 0) {
                val n = nodesMap[id]
                n?.let {
                    stack.add(n)
                }

                id = edgeTo[id]!!
            }

            nodesMap[id]?.let {
                stack.add(it)
            }

            return stack
        }

    }

    override fun pathTo(startNode: Node, destinationNode: Node): List<Node>? {
        val idNodeMap = this.idNodeMap
        return if (idNodeMap != null) {
            Bfs(idNodeMap, startNode).pathTo(destinationNode)
        } else {
            null
        }
    }
}
