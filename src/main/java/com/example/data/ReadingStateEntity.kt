package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leave id at its default of 1 so the DAO's id = 1 query finds this row. The timestamp default is
 * taken when the object is constructed.
 */
@Entity(tableName = "reading_state")
data class ReadingStateEntity(
    @PrimaryKey val id: Int = 1, // Single entry for the last read position
    val lastReadSurah: Int,
    val lastReadAyah: Int,
    val surahName: String,
    val timestamp: Long = System.currentTimeMillis()
)
