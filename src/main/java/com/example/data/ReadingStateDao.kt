/*
 * Saves and observes the last reading position as one row of reading_state under a fixed id of 1.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ReadingStateDao {
    /**
     * REPLACE overwrites the existing row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveReadingState(state: ReadingStateEntity)

    /**
     * Emits null while no row with id 1 exists.
     */
    @Query("SELECT * FROM reading_state WHERE id = 1")
    fun getReadingState(): Flow<ReadingStateEntity?>
}
