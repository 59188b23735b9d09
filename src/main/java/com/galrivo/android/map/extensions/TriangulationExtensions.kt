/*
 * Turns a flat array of vertex coordinates into a flat array of triangles: the vertices become a
 * poly2tri polygon, the library triangulates it in place, and each triangle's corners are copied
 * out. Every output corner is written as x, y and a z of 0.
 */
package com.galrivo.android.map.extensions

import com.galrivo.android.map.renderer.figures.GLPolygon
import org.poly2tri.Poly2Tri
import org.poly2tri.geometry.polygon.Polygon
import org.poly2tri.geometry.polygon.PolygonPoint
import org.poly2tri.triangulation.TriangulationPoint

fun FloatArray.triangulatePolygon(verticesPerTriangle: Int): FloatArray {
    val polygonPoints = this.getPolygonForTriangulation()
    Poly2Tri.triangulate(polygonPoints)
    val triangles = polygonPoints.triangles
    // Each triangle gets verticesPerTriangle slots of COORDS_PER_VERTEX floats, while the loop
    // below advances by three floats per corner.
    val trianglesArray = FloatArray(triangles.size * verticesPerTriangle * GLPolygon.COORDS_PER_VERTEX)

    var i = 0
    for (triangle in triangles) {

        val a = triangle.points[0]
        // Walking counter-clockwise from the first corner gives every output triangle the same
        // winding.
        val b = triangle.pointCCW(a)
        val c = triangle.pointCCW(b)

        trianglesArray.addPointToArray(i, a)
        i += 3
        trianglesArray.addPointToArray(i, b)
        i += 3
        trianglesArray.addPointToArray(i, c)
        i += 3
    }
    return trianglesArray
}

private fun FloatArray.getPolygonForTriangulation(): Polygon {
    val points = mutableListOf<PolygonPoint>()

    var offset = 0
    while (offset < this.size) {
        // Reads x, y and z at the start of each vertex stride, so the array length must be a whole
        // number of strides or the z read runs past the end.
        points += PolygonPoint(this[offset].toDouble(), this[offset + 1].toDouble(), this[offset + 2].toDouble())
        offset += GLPolygon.COORDS_PER_VERTEX
    }
    return Polygon(points)
}

private fun FloatArray.addPointToArray(offset: Int, point: TriangulationPoint) {
    this[offset] = point.x.toFloat()
    this[offset + 1] = point.y.toFloat()
    this[offset + 2] = 0f
}
