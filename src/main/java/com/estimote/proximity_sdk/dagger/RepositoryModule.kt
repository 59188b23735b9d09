/*
 * Supplies the local Room database and the repository that combines it with ProximityCloud, each
 * created once per component.
 */
package com.estimote.proximity_sdk.dagger

import android.arch.persistence.room.Room
import android.content.Context

import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.proximity.repository.CloudAndLocalStorageProximityRepository
import com.estimote.proximity_sdk.proximity.repository.ProximityRepository
import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase

import dagger.Module
import dagger.Provides

@Module
@ProximityObserverScope
internal class RepositoryModule(
    private val applicationContext: Context
) {

    /**
     * The database file is named EstimoteProximity; on a schema version change without a matching
     * migration, Room drops and recreates the tables instead of failing, so stored data is lost.
     */
    @Provides
    @ProximityObserverScope
    fun provideProximityRoomDatabase(): ProximityRoomDatabase =
        Room.databaseBuilder(applicationContext, ProximityRoomDatabase::class.java, "EstimoteProximity")
            .fallbackToDestructiveMigration()
            .build()

    @Provides
    @ProximityObserverScope
    fun provideProximityRepository(
        proximityRoomDatabase: ProximityRoomDatabase,
        proximityCloud: ProximityCloud
    ): ProximityRepository =
        CloudAndLocalStorageProximityRepository(proximityRoomDatabase, proximityCloud)
}
