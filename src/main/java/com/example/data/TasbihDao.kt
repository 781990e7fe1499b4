/*
 * Room data access for tasbih counters: whole-row upserts, a live stream of every row, and count
 * updates and deletes by key.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TasbihDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(counter: TasbihCounterEntity)

    @Query("SELECT * FROM tasbih_counters")
    fun getAllCounters(): Flow<List<TasbihCounterEntity>>

    /**
     * Changes only count; a key with no row matches nothing, and no row is inserted.
     */
    @Query("UPDATE tasbih_counters SET count = :count WHERE `key` = :key")
    suspend fun updateCount(key: String, count: Int)

    @Query("DELETE FROM tasbih_counters WHERE `key` = :key")
    suspend fun deleteCounter(key: String)
}
