/*
 * Holds descriptive fields for one surah; it is not a Room entity.
 */
package com.example.data

data class SurahMetadata(
    val number: Int,
    val name: String,
    val englishName: String,
    val arabicName: String,
    val versesCount: Int,
    val meaning: String,
    val type: String
)
