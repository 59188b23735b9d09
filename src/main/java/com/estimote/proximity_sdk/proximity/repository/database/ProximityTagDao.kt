/*
 * Room access to the proximity_tags table. Its primary key is device_id alone, so each device
 * holds at most one tag, and a replacing insert overwrites that device's earlier tag.
 */
package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import io.reactivex.Single

@Dao
interface ProximityTagDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertList(proximityTagEntity: List<ProximityTagEntity>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(proximityTagEntity: ProximityTagEntity)

  @Delete
  fun delete(proximityTagEntities: List<ProximityTagEntity>)

  /**
   * Returns whole tag rows, each carrying its device id, rather than bare id strings.
   */
  @Query("SELECT * FROM proximity_tags WHERE tag = :tag")
  fun getDeviceIdsForTag(tag: String): Single<List<ProximityTagEntity>>
}
