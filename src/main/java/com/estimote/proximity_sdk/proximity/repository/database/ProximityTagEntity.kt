/*
 * Row linking a device to its single tag. device_id alone is the key, though many devices may
 * share one tag.
 */
package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

@Entity(tableName = "proximity_tags", primaryKeys = ["device_id"])
data class ProximityTagEntity(
    @ColumnInfo(name = "device_id") var deviceIdentifier: String,

    @ColumnInfo(name = "tag") var tag: String
)
