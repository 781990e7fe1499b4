/*
 * Defines the Room database behind QuranDatabase: it creates, drops and validates four tables and
 * hands out one DAO per table. Room calls createOpenDelegate for the object that builds the schema
 * on first creation, checks the existing schema against expected column layouts, and starts change
 * tracking when a connection opens. The four table names are repeated in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding a table
 * means updating each list. Every DAO receives this database instance and is built at most once,
 * on first access.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"))
public class QuranDatabase_Impl : QuranDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so even concurrent first calls to ayahDao() share
   * one AyahDao_Impl; the same holds for the three DAOs below.
   */
  private val _ayahDao: Lazy<AyahDao> = lazy { AyahDao_Impl(this) }

  private val _bookmarkDao: Lazy<BookmarkDao> = lazy { BookmarkDao_Impl(this) }

  private val _tasbihDao: Lazy<TasbihDao> = lazy { TasbihDao_Impl(this) }

  private val _readingStateDao: Lazy<ReadingStateDao> = lazy { ReadingStateDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version is 1; the first hash string is the same value written into room_master_table
    // by createAllTables, so the two must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "a1344d1d107e8bf3f6c830c5f42bc3e9", "63627ba11dbf99729bea2dad85dd642a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The composite key allows one row per (surahNumber, ayahNumber) pair; a second insert of
        // the same pair conflicts instead of adding a duplicate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_ayahs` (`surahNumber` INTEGER NOT NULL, `ayahNumber` INTEGER NOT NULL, `arabicText` TEXT NOT NULL, `bulgarianText` TEXT NOT NULL, PRIMARY KEY(`surahNumber`, `ayahNumber`))")
        // Unlike cached_ayahs, the same ayah can be bookmarked many times because rows differ only
        // by id; AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `surahNumber` INTEGER NOT NULL, `ayahNumber` INTEGER NOT NULL, `surahName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
        // The translation column is spelled BulgarianText here, with a capital B, unlike
        // cached_ayahs; the validation map for this table expects that exact spelling.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasbih_counters` (`key` TEXT NOT NULL, `arabicText` TEXT NOT NULL, `BulgarianText` TEXT NOT NULL, `transliteration` TEXT NOT NULL, `count` INTEGER NOT NULL, `target` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        // id has no AUTOINCREMENT; ReadingStateDao reads only id 1, so the table effectively holds
        // one saved position.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reading_state` (`id` INTEGER NOT NULL, `lastReadSurah` INTEGER NOT NULL, `lastReadAyah` INTEGER NOT NULL, `surahName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed row id 42 lets this run again without a key conflict,
        // overwriting the stored hash rather than adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1344d1d107e8bf3f6c830c5f42bc3e9')")
      }

      // Only the four entity tables are dropped; room_master_table stays and is rewritten by the
      // INSERT OR REPLACE in createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cached_ayahs`")
        connection.execSQL("DROP TABLE IF EXISTS `bookmarks`")
        connection.execSQL("DROP TABLE IF EXISTS `tasbih_counters`")
        connection.execSQL("DROP TABLE IF EXISTS `reading_state`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starting the invalidation tracker here lets Flow queries such as getReadingState emit
        // again after writes to the observed tables.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // No FTS tables are declared (the shadow table map in createInvalidationTracker is empty),
        // so this step has no FTS triggers to remove here.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Each table is checked the same way: build the expected TableInfo, read the actual one from
      // the connection with read, and compare. The first mismatch returns false with both layouts
      // in the message; true only when all four match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCachedAyahs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null flag, primary key position and default;
        // surahNumber is key position 1 and ayahNumber position 2, matching PRIMARY
        // KEY(surahNumber, ayahNumber), while 0 marks a non-key column.
        _columnsCachedAyahs.put("surahNumber", TableInfo.Column("surahNumber", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedAyahs.put("ayahNumber", TableInfo.Column("ayahNumber", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedAyahs.put("arabicText", TableInfo.Column("arabicText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedAyahs.put("bulgarianText", TableInfo.Column("bulgarianText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedAyahs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedAyahs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedAyahs: TableInfo = TableInfo("cached_ayahs", _columnsCachedAyahs, _foreignKeysCachedAyahs, _indicesCachedAyahs)
        val _existingCachedAyahs: TableInfo = read(connection, "cached_ayahs")
        // Returning at the first mismatch means tables checked later are not compared in that
        // call.
        if (!_infoCachedAyahs.equals(_existingCachedAyahs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_ayahs(com.example.data.AyahEntity).
              | Expected:
              |${_infoCachedAyahs}
              | Found:
              |${_existingCachedAyahs}
              """.trimMargin())
        }
        val _columnsBookmarks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id is the sole key column, so its key position is 1.
        _columnsBookmarks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("surahNumber", TableInfo.Column("surahNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("ayahNumber", TableInfo.Column("ayahNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("surahName", TableInfo.Column("surahName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBookmarks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBookmarks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBookmarks: TableInfo = TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks)
        val _existingBookmarks: TableInfo = read(connection, "bookmarks")
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |bookmarks(com.example.data.BookmarkEntity).
              | Expected:
              |${_infoBookmarks}
              | Found:
              |${_existingBookmarks}
              """.trimMargin())
        }
        val _columnsTasbihCounters: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // key is a TEXT primary key at position 1, so each counter is addressed by its string.
        _columnsTasbihCounters.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasbihCounters.put("arabicText", TableInfo.Column("arabicText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // This must match the CREATE TABLE spelling exactly, or validation fails.
        _columnsTasbihCounters.put("BulgarianText", TableInfo.Column("BulgarianText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasbihCounters.put("transliteration", TableInfo.Column("transliteration", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasbihCounters.put("count", TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasbihCounters.put("target", TableInfo.Column("target", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTasbihCounters: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTasbihCounters: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTasbihCounters: TableInfo = TableInfo("tasbih_counters", _columnsTasbihCounters, _foreignKeysTasbihCounters, _indicesTasbihCounters)
        val _existingTasbihCounters: TableInfo = read(connection, "tasbih_counters")
        if (!_infoTasbihCounters.equals(_existingTasbihCounters)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasbih_counters(com.example.data.TasbihCounterEntity).
              | Expected:
              |${_infoTasbihCounters}
              | Found:
              |${_existingTasbihCounters}
              """.trimMargin())
        }
        val _columnsReadingState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Key position 1 matches PRIMARY KEY(id) in the CREATE TABLE for reading_state.
        _columnsReadingState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadingState.put("lastReadSurah", TableInfo.Column("lastReadSurah", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadingState.put("lastReadAyah", TableInfo.Column("lastReadAyah", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadingState.put("surahName", TableInfo.Column("surahName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadingState.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReadingState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReadingState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReadingState: TableInfo = TableInfo("reading_state", _columnsReadingState, _foreignKeysReadingState, _indicesReadingState)
        val _existingReadingState: TableInfo = read(connection, "reading_state")
        if (!_infoReadingState.equals(_existingReadingState)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reading_state(com.example.data.ReadingStateEntity).
              | Expected:
              |${_infoReadingState}
              | Found:
              |${_existingReadingState}
              """.trimMargin())
        }
        // Reached only when all four expected and found layouts compare equal.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // All four tables are observed; with no views or FTS shadow tables, both maps stay empty.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cached_ayahs", "bookmarks", "tasbih_counters", "reading_state")
  }

  public override fun clearAllTables() {
    // The false flag fits the schema, whose tables declare no foreign keys (each foreign key set
    // above is empty).
    super.performClear(false, "cached_ayahs", "bookmarks", "tasbih_counters", "reading_state")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation reports needing.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AyahDao::class, AyahDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BookmarkDao::class, BookmarkDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TasbihDao::class, TasbihDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReadingStateDao::class, ReadingStateDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared, so the returned list is empty.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO held in its matching field.
   */
  public override fun ayahDao(): AyahDao = _ayahDao.value

  public override fun bookmarkDao(): BookmarkDao = _bookmarkDao.value

  public override fun tasbihDao(): TasbihDao = _tasbihDao.value

  public override fun readingStateDao(): ReadingStateDao = _readingStateDao.value
}
