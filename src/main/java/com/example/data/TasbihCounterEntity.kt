/*
 * One Room row per tasbih counter: a unique key, three texts, the current count and a target that
 * defaults to 33.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tasbih_counters")
data class TasbihCounterEntity(
    @PrimaryKey val key: String,
    val arabicText: String,
    val BulgarianText: String,
    val transliteration: String,
    val count: Int,
    val target: Int = 33
)
