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
public class BookmarkDao_Impl(
  __db: RoomDatabase,
) : BookmarkDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfBookmarkEntity: EntityInsertAdapter<BookmarkEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfBookmarkEntity = object : EntityInsertAdapter<BookmarkEntity>() {
      // An id of 0 is bound as NULL, so AUTOINCREMENT assigns the next one.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `bookmarks` (`id`,`surahNumber`,`ayahNumber`,`surahName`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.surahNumber.toLong())
        statement.bindLong(3, entity.ayahNumber.toLong())
        statement.bindText(4, entity.surahName)
        statement.bindLong(5, entity.timestamp)
      }
    }
  }

  public override suspend fun insertBookmark(bookmark: BookmarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBookmarkEntity.insert(_connection, bookmark)
  }

  public override suspend fun deleteBookmark(surahNumber: Int, ayahNumber: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM bookmarks WHERE surahNumber = ? AND ayahNumber = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, surahNumber.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, ayahNumber.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override fun getAllBookmarks(): Flow<List<BookmarkEntity>> {
    val _sql: String = "SELECT * FROM bookmarks ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("bookmarks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSurahNumber: Int = getColumnIndexOrThrow(_stmt, "surahNumber")
        val _columnIndexOfAyahNumber: Int = getColumnIndexOrThrow(_stmt, "ayahNumber")
        val _columnIndexOfSurahName: Int = getColumnIndexOrThrow(_stmt, "surahName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSurahNumber: Int
          _tmpSurahNumber = _stmt.getLong(_columnIndexOfSurahNumber).toInt()
          val _tmpAyahNumber: Int
          _tmpAyahNumber = _stmt.getLong(_columnIndexOfAyahNumber).toInt()
          val _tmpSurahName: String
          _tmpSurahName = _stmt.getText(_columnIndexOfSurahName)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = BookmarkEntity(_tmpId,_tmpSurahNumber,_tmpAyahNumber,_tmpSurahName,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun isBookmarked(surahNumber: Int, ayahNumber: Int): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM bookmarks WHERE surahNumber = ? AND ayahNumber = ?)"
    return createFlow(__db, false, arrayOf("bookmarks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, surahNumber.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, ayahNumber.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt() != 0
        } else {
          _result = false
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
