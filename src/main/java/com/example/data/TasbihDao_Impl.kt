/*
 * Implements TasbihDao against a RoomDatabase, running each statement over SQLite connections that
 * Room hands to the lambdas. Writes go through performSuspending. Reads go through createFlow,
 * which reruns the SELECT whenever tasbih_counters is invalidated, so upserts, count updates and
 * deletes made here push fresh lists to collectors. The insert adapter is built once in init and
 * reused by every insertOrUpdate call.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class TasbihDao_Impl(
  __db: RoomDatabase,
) : TasbihDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTasbihCounterEntity: EntityInsertAdapter<TasbihCounterEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTasbihCounterEntity = object : EntityInsertAdapter<TasbihCounterEntity>() {
      // The column order here fixes the placeholder positions used in bind; REPLACE overwrites a
      // row with the same key, target included.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tasbih_counters` (`key`,`arabicText`,`BulgarianText`,`transliteration`,`count`,`target`) VALUES (?,?,?,?,?,?)"

      // Positions are 1-based; Int fields are widened to Long because SQLite integers are bound as
      // 64-bit values.
      protected override fun bind(statement: SQLiteStatement, entity: TasbihCounterEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.arabicText)
        statement.bindText(3, entity.BulgarianText)
        statement.bindText(4, entity.transliteration)
        statement.bindLong(5, entity.count.toLong())
        statement.bindLong(6, entity.target.toLong())
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction.
   */
  public override suspend fun insertOrUpdate(counter: TasbihCounterEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTasbihCounterEntity.insert(_connection, counter)
  }

  public override fun getAllCounters(): Flow<List<TasbihCounterEntity>> {
    val _sql: String = "SELECT * FROM tasbih_counters"
    return createFlow(__db, false, arrayOf("tasbih_counters")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name once per query run; a missing column throws instead
        // of reading the wrong one.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfArabicText: Int = getColumnIndexOrThrow(_stmt, "arabicText")
        val _columnIndexOfBulgarianText: Int = getColumnIndexOrThrow(_stmt, "BulgarianText")
        val _columnIndexOfTransliteration: Int = getColumnIndexOrThrow(_stmt, "transliteration")
        val _columnIndexOfCount: Int = getColumnIndexOrThrow(_stmt, "count")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _result: MutableList<TasbihCounterEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TasbihCounterEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpArabicText: String
          _tmpArabicText = _stmt.getText(_columnIndexOfArabicText)
          val _tmpBulgarianText: String
          _tmpBulgarianText = _stmt.getText(_columnIndexOfBulgarianText)
          val _tmpTransliteration: String
          _tmpTransliteration = _stmt.getText(_columnIndexOfTransliteration)
          val _tmpCount: Int
          // Every write binds an Int, so narrowing back with toInt returns the stored value
          // unchanged.
          _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
          val _tmpTarget: Int
          _tmpTarget = _stmt.getLong(_columnIndexOfTarget).toInt()
          _item = TasbihCounterEntity(_tmpKey,_tmpArabicText,_tmpBulgarianText,_tmpTransliteration,_tmpCount,_tmpTarget)
          _result.add(_item)
        }
        // An empty table yields an empty list, not null.
        _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or row read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun updateCount(key: String, count: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE tasbih_counters SET count = ? WHERE `key` = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Placeholder 1 is the new count and placeholder 2 is the key, matching their order in the
      // SQL.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, count.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, key)
      // A single step runs the update; a key with no row changes nothing.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteCounter(key: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM tasbih_counters WHERE `key` = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      // Deleting a key that has no row is a no-op.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Nothing here uses type converters, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
