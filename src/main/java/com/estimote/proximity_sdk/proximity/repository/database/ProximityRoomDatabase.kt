/*
 * Room database holding the attachment and tag tables, with one DAO for each.
 */
package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

/**
 * Raise this version whenever either entity's columns change, or Room fails to open databases
 * built with the old schema.
 */
@Database(version = 2,
    entities = arrayOf(ProximityAttachmentEntity::class, ProximityTagEntity::class),
    exportSchema = false)
internal abstract class ProximityRoomDatabase : RoomDatabase() {
  abstract val proximityAttachmentDao: ProximityAttachmentDao
  abstract val proximityTagDao: ProximityTagDao
}
