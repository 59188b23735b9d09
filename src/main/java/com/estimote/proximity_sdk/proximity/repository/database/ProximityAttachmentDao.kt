/*
 * Room access to the proximity_attachments table. Inserts replace any row sharing its key, value
 * and device id, and the two reads can be chained: first find the device ids holding a key/value
 * pair, then load all attachments of those devices.
 */
package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import io.reactivex.Single

@Dao
interface ProximityAttachmentDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertList(proximityAttachmentEntities: List<ProximityAttachmentEntity>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(proximityAttachmentEntity: ProximityAttachmentEntity)

  /**
   * Rows are matched by the composite primary key, and rows not stored are skipped.
   */
  @Delete
  fun delete(proximityAttachmentEntities: List<ProximityAttachmentEntity>)

  /**
   * Empties the whole table and returns how many rows were removed.
   */
  @Query("DELETE FROM proximity_attachments")
  fun deleteAll(): Int

  @Query("SELECT device_id FROM proximity_attachments WHERE attachment_key = :key AND attachment_value = :value")
  fun getDeviceIdsForAttachment(key: String, value: String): Single<List<String>>

  @Query("SELECT * FROM proximity_attachments WHERE device_id IN (:ids)")
  fun getAllAttachmentsForDeviceIds(ids: List<String>): Single<List<ProximityAttachmentEntity>>
}
