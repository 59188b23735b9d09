/*
 * Sums distances between consecutive nodes; empty or single-node lists give 0.
 */
@file:JvmName("NodeKt")

package com.galrivo.android.common.model

fun List<Node>.getDistance(): Double {
    var sum = 0.0
    for (i in 1..size - 1) {
        sum += this[i - 1].coordinates.getDistanceTo(this[i].coordinates)
    }
    return sum
}
