/*
 * Holds a coordinate reference system entry as a mutable, serializable pair of type and
 * properties, compared and hashed by both fields.
 */
package com.galrivo.android.common.model.map.geojson

import com.galrivo.android.common.model.map.elements.Properties
import com.galrivo.android.common.model.map.geojson.jackson.CrsType

import java.io.Serializable

class Crs : Serializable {

    /**
     * A new Crs starts with type CrsType.name and an empty Properties rather than nulls.
     */
    var type: CrsType? = CrsType.name

    var properties: Properties? = Properties()

    /**
     * Properties are compared with the data-class equality of Properties, so two freshly built Crs
     * instances are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (!(other is Crs)) return false

        if (properties != other.properties) return false
        return type == other.type
    }


    override fun hashCode(): Int {
        // A null field adds 0, so a Crs with both fields set to null hashes to 0.
        val result = type?.hashCode() ?: 0
        return 31 * result + (properties?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "Crs{" +
                "type='" + type + '\''.toString() +
                ", properties=" + properties +
                '}'.toString()
    }
}
