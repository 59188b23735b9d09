/*
 * Holds optional identifiers for a sensor map and joins two of them into a token.
 */
package com.galrivo.android.location.model

data class SensorMapIdentifier(
        val uuid: String? = null,
        val updatedAt: String? = null,
        val buildingUuid: String? = null,
        val mapUuid: String? = null
) {
    /**
     * A null field renders as the text "null", so building b1 with no map gives "b1_null".
     */
    fun getBinaryToken(): String {
        return "${buildingUuid}_$mapUuid"
    }
}
