package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id 0 lets the database assign the next id; the timestamp default is taken at construction.
 */
@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val surahNumber: Int,
    val ayahNumber: Int,
    val surahName: String,
    val timestamp: Long = System.currentTimeMillis()
)
