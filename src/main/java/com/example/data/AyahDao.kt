package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AyahDao {
    /**
     * A verse that is already cached is replaced, so a second import or fetch adds no rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAyahs(ayahs: List<AyahEntity>)

    @Query("SELECT COUNT(*) FROM cached_ayahs")
    suspend fun getAyahCount(): Int

    @Query("SELECT * FROM cached_ayahs WHERE surahNumber = :surahNumber ORDER BY ayahNumber")
    fun getAyahsForSurah(surahNumber: Int): Flow<List<AyahEntity>>

    /**
     * query is a LIKE pattern, matched against either text.
     */
    @Query("SELECT * FROM cached_ayahs WHERE arabicText LIKE :query OR bulgarianText LIKE :query ORDER BY surahNumber, ayahNumber")
    fun searchAyahs(query: String): Flow<List<AyahEntity>>
}
