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
public class AyahDao_Impl(
  __db: RoomDatabase,
) : AyahDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAyahEntity: EntityInsertAdapter<AyahEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAyahEntity = object : EntityInsertAdapter<AyahEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_ayahs` (`surahNumber`,`ayahNumber`,`arabicText`,`bulgarianText`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AyahEntity) {
        statement.bindLong(1, entity.surahNumber.toLong())
        statement.bindLong(2, entity.ayahNumber.toLong())
        statement.bindText(3, entity.textArabic)
        statement.bindText(4, entity.textBulgarian)
      }
    }
  }

  public override suspend fun insertAyahs(ayahs: List<AyahEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAyahEntity.insert(_connection, ayahs)
  }

  public override suspend fun getAyahCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM cached_ayahs"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAyahsForSurah(surahNumber: Int): Flow<List<AyahEntity>> {
    val _sql: String = "SELECT * FROM cached_ayahs WHERE surahNumber = ? ORDER BY ayahNumber"
    return createFlow(__db, false, arrayOf("cached_ayahs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, surahNumber.toLong())
        readAyahs(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun searchAyahs(query: String): Flow<List<AyahEntity>> {
    val _sql: String = "SELECT * FROM cached_ayahs WHERE arabicText LIKE ? OR bulgarianText LIKE ? ORDER BY surahNumber, ayahNumber"
    return createFlow(__db, false, arrayOf("cached_ayahs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        readAyahs(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readAyahs(_stmt: SQLiteStatement): List<AyahEntity> {
    val _columnIndexOfSurahNumber: Int = getColumnIndexOrThrow(_stmt, "surahNumber")
    val _columnIndexOfAyahNumber: Int = getColumnIndexOrThrow(_stmt, "ayahNumber")
    val _columnIndexOfTextArabic: Int = getColumnIndexOrThrow(_stmt, "arabicText")
    val _columnIndexOfTextBulgarian: Int = getColumnIndexOrThrow(_stmt, "bulgarianText")
    val _result: MutableList<AyahEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: AyahEntity
      val _tmpSurahNumber: Int
      _tmpSurahNumber = _stmt.getLong(_columnIndexOfSurahNumber).toInt()
      val _tmpAyahNumber: Int
      _tmpAyahNumber = _stmt.getLong(_columnIndexOfAyahNumber).toInt()
      val _tmpTextArabic: String
      _tmpTextArabic = _stmt.getText(_columnIndexOfTextArabic)
      val _tmpTextBulgarian: String
      _tmpTextBulgarian = _stmt.getText(_columnIndexOfTextBulgarian)
      _item = AyahEntity(_tmpSurahNumber,_tmpAyahNumber,_tmpTextArabic,_tmpTextBulgarian)
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
