package com.example.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One cached verse; the composite key keeps one row per (surahNumber, ayahNumber).
 */
@Entity(tableName = "cached_ayahs", primaryKeys = ["surahNumber", "ayahNumber"])
data class AyahEntity(
    val surahNumber: Int,
    val ayahNumber: Int,
    @ColumnInfo(name = "arabicText") val textArabic: String,
    @ColumnInfo(name = "bulgarianText") val textBulgarian: String
)
