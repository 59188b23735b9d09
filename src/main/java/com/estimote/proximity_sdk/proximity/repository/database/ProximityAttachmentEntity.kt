/*
 * One row per device, key and value. The three-column primary key lets a device hold several
 * values per key, but never an exact duplicate.
 */
package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

@Entity(tableName = "proximity_attachments", primaryKeys = ["attachment_key", "attachment_value", "device_id"])
data class ProximityAttachmentEntity(
    @ColumnInfo(name = "device_id") var deviceIdentifier: String,

    @ColumnInfo(name = "attachment_key") var key: String,

    @ColumnInfo(name = "attachment_value") var value: String
)
