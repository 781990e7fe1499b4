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
public class ReadingStateDao_Impl(
  __db: RoomDatabase,
) : ReadingStateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfReadingStateEntity: EntityInsertAdapter<ReadingStateEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfReadingStateEntity = object : EntityInsertAdapter<ReadingStateEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `reading_state` (`id`,`lastReadSurah`,`lastReadAyah`,`surahName`,`timestamp`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReadingStateEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.lastReadSurah.toLong())
        statement.bindLong(3, entity.lastReadAyah.toLong())
        statement.bindText(4, entity.surahName)
        statement.bindLong(5, entity.timestamp)
      }
    }
  }

  public override suspend fun saveReadingState(state: ReadingStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReadingStateEntity.insert(_connection, state)
  }

  public override fun getReadingState(): Flow<ReadingStateEntity?> {
    val _sql: String = "SELECT * FROM reading_state WHERE id = 1"
    return createFlow(__db, false, arrayOf("reading_state")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLastReadSurah: Int = getColumnIndexOrThrow(_stmt, "lastReadSurah")
        val _columnIndexOfLastReadAyah: Int = getColumnIndexOrThrow(_stmt, "lastReadAyah")
        val _columnIndexOfSurahName: Int = getColumnIndexOrThrow(_stmt, "surahName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: ReadingStateEntity?
        if (_stmt.step()) {
          _result = ReadingStateEntity(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getLong(_columnIndexOfLastReadSurah).toInt(), _stmt.getLong(_columnIndexOfLastReadAyah).toInt(), _stmt.getText(_columnIndexOfSurahName), _stmt.getLong(_columnIndexOfTimestamp))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
