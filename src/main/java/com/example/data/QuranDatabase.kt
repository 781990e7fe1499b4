package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [AyahEntity::class, BookmarkEntity::class, TasbihCounterEntity::class, ReadingStateEntity::class],
    version = 1,
    exportSchema = false
)
abstract class QuranDatabase : RoomDatabase() {
    abstract fun ayahDao(): AyahDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun tasbihDao(): TasbihDao
    abstract fun readingStateDao(): ReadingStateDao

    companion object {
        @Volatile
        private var INSTANCE: QuranDatabase? = null

        /**
         * One database per process; Room finds QuranDatabase_Impl beside this class.
         */
        fun getDatabase(context: Context): QuranDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    QuranDatabase::class.java,
                    "quran_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
