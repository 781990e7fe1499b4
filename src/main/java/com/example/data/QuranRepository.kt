/*
 * Gives the app one access point to its Room database for Quran text, bookmarks, tasbih counters
 * and the last reading position. Ayahs reach the database in two ways: initializeDatabaseIfNeeded
 * parses the bundled Arabic and Bulgarian JSON assets on first run, and fetchAndCacheSurah
 * downloads one surah over HTTP. Both pair the two languages by position into AyahEntity rows.
 * Reads come back as Flows taken straight from the DAOs, so observers see later inserts without
 * further calls. Only the asset and network paths switch to Dispatchers.IO; the other suspend
 * methods call the DAOs on the caller's context.
 */
package com.example.data

import android.content.Context
import android.util.Log
import androidx.room.withTransaction
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.json.JSONObject

class QuranRepository(context: Context) {
    /**
     * The application context is stored instead of the one passed in, so this long-lived
     * repository does not keep an Activity alive.
     */
    private val applicationContext = context.applicationContext
    private val db = QuranDatabase.getDatabase(applicationContext)
    private val ayahDao = db.ayahDao()
    private val bookmarkDao = db.bookmarkDao()
    private val tasbihDao = db.tasbihDao()
    private val readingStateDao = db.readingStateDao()

    /**
     * Surah metadata comes from the in-memory SurahListData on each read, not from the database,
     * so it is available before any ayahs are loaded.
     */
    val surahs: List<SurahMetadata>
        get() = SurahListData.surahs

    /**
     * These Flows are created once, at construction, and every collector shares the same DAO
     * query.
     */
    val allBookmarks: Flow<List<BookmarkEntity>> = bookmarkDao.getAllBookmarks()
    val allCounters: Flow<List<TasbihCounterEntity>> = tasbihDao.getAllCounters()
    val readingProgress: Flow<ReadingStateEntity?> = readingStateDao.getReadingState()

    // Зарежда стиховете от assets, ако базата е празна
    suspend fun initializeDatabaseIfNeeded() {
        withContext(Dispatchers.IO) {
            // The row count is the only first-run check, so the asset import runs only when the
            // ayah table is completely empty.
            val count = ayahDao.getAyahCount()
            if (count == 0) {
                try {
                    Log.d("QuranRepository", "Initializing database from assets...")
                    
                    // Четем JSON файловете от assets/ папката
                    val arabicJsonText = applicationContext.assets.open("quran_arabic.json")
                        .bufferedReader().use { it.readText() }
                    val bulgarianJsonText = applicationContext.assets.open("quran_bulgarian.json")
                        .bufferedReader().use { it.readText() }

                    // Both files must have the shape
                    // {"data":{"surahs":[{"number","ayahs":[{"numberInSurah","text"}]}]}}; a
                    // missing key throws and is caught below.
                    val arabicRoot = JSONObject(arabicJsonText)
                    val bulgarianRoot = JSONObject(bulgarianJsonText)

                    val arabicData = arabicRoot.getJSONObject("data").getJSONArray("surahs")
                    val bulgarianData = bulgarianRoot.getJSONObject("data").getJSONArray("surahs")

                    val allAyahs = mutableListOf<AyahEntity>()

                    // The Bulgarian surahs and ayahs are matched to the Arabic ones by array
                    // index, not by number. If the Bulgarian file is shorter, getJSONObject throws
                    // and nothing is inserted, because insertion only starts after the whole list
                    // is built.
                    for (i in 0 until arabicData.length()) {
                        val arabicSurah = arabicData.getJSONObject(i)
                        val bulgarianSurah = bulgarianData.getJSONObject(i)

                        val surahNum = arabicSurah.getInt("number")
                        val arabicAyahs = arabicSurah.getJSONArray("ayahs")
                        val bulgarianAyahs = bulgarianSurah.getJSONArray("ayahs")

                        for (j in 0 until arabicAyahs.length()) {
                            val arabicAyah = arabicAyahs.getJSONObject(j)
                            val bulgarianAyah = bulgarianAyahs.getJSONObject(j)

                            allAyahs.add(
                                AyahEntity(
                                    surahNumber = surahNum,
                                    ayahNumber = arabicAyah.getInt("numberInSurah"),
                                    textArabic = arabicAyah.getString("text"),
                                    textBulgarian = bulgarianAyah.getString("text")
                                )
                            )
                        }
                    }
                    
                    // Вмъкваме на порции от по 500 стиха, в една транзакция: при грешка таблицата
                    // остава празна и следващото стартиране опитва отново
                    db.withTransaction {
                        // For example, 6236 ayahs split into 12 chunks of 500 and a final chunk of
                        // 236.
                        allAyahs.chunked(500).forEach { chunk ->
                            ayahDao.insertAyahs(chunk)
                        }
                    }
                    Log.d("QuranRepository", "Database initialized with ${allAyahs.size} ayahs.")
                } catch (e: Exception) {
                    // The error is logged and not rethrown, so callers cannot tell a failed import
                    // from a successful one; the next launch finds the table empty again.
                    Log.e("QuranRepository", "Error initializing database", e)
                }
            }
        }
    }

    fun getAyahsForSurah(surahNumber: Int): Flow<List<AyahEntity>> {
        return ayahDao.getAyahsForSurah(surahNumber)
    }

    // Изтегля стиховете на сурата от Al-Quran Cloud API и ги записва в базата
    suspend fun fetchAndCacheSurah(surahNumber: Int): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // The base URL can be replaced through the quran.api.url system property; without
                // it, the public Al-Quran Cloud host is used.
                val arabicUrl = "${System.getProperty("quran.api.url", "https://api.alquran.cloud")}/v1/surah/$surahNumber"
                // If executeGetRequest returns null, the caller gets a Result.failure with a
                // user-facing message, and the Bulgarian request is never sent.
                val arabicRes = executeGetRequest(arabicUrl) ?: return@withContext Result.failure(Exception("Грешка при изтегляне на арабски текст от сървъра."))

                val bulgarianUrl = "${System.getProperty("quran.api.url", "https://api.alquran.cloud")}/v1/surah/$surahNumber/bg.theophanov"
                val bulgarianRes = executeGetRequest(bulgarianUrl) ?: return@withContext Result.failure(Exception("Грешка при изтегляне на български превод."))

                val arabicJson = JSONObject(arabicRes)
                val bulgarianJson = JSONObject(bulgarianRes)

                val arabicData = arabicJson.getJSONObject("data")
                val bulgarianData = bulgarianJson.getJSONObject("data")

                val arabicAyahs = arabicData.getJSONArray("ayahs")
                val bulgarianAyahs = bulgarianData.getJSONArray("ayahs")

                // Ayahs are paired by index, so unequal counts would pair the wrong translations;
                // the whole surah is rejected and nothing is written.
                if (arabicAyahs.length() != bulgarianAyahs.length()) {
                    return@withContext Result.failure(Exception("Несъответствие в броя на стиховете."))
                }

                val entities = mutableListOf<AyahEntity>()
                for (i in 0 until arabicAyahs.length()) {
                    val arabicObj = arabicAyahs.getJSONObject(i)
                    val bulgarianObj = bulgarianAyahs.getJSONObject(i)

                    entities.add(
                        AyahEntity(
                            surahNumber = surahNumber,
                            ayahNumber = arabicObj.getInt("numberInSurah"),
                            textArabic = arabicObj.getString("text"),
                            textBulgarian = bulgarianObj.getString("text")
                        )
                    )
                }

                // Every ayah of the surah is written in a single insert call; a failure here lands
                // in the catch below and becomes Result.failure.
                ayahDao.insertAyahs(entities)
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e("QuranRepository", "Error fetching/caching surah $surahNumber", e)
                Result.failure(e)
            }
        }
    }

    /**
     * Returns the response body only for HTTP 200; any other status, a malformed URL, a timeout or
     * an I/O error gives null, so callers have only one failure signal to check.
     */
    private fun executeGetRequest(urlString: String): String? {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // The connect and read limits are separate, so a slow server can hold a call for up to
            // about 16 seconds in total.
            connection.connectTimeout = 8000
            connection.readTimeout = 8000

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val response = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    response.append(line)
                }
                reader.close()
                response.toString()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            // The finally block runs on success, on a non-200 status and on an exception, so the
            // connection is released on every path.
            connection?.disconnect()
        }
    }

    suspend fun addBookmark(surahNumber: Int, ayahNumber: Int, surahName: String) {
        bookmarkDao.insertBookmark(BookmarkEntity(surahNumber = surahNumber, ayahNumber = ayahNumber, surahName = surahName))
    }

    suspend fun removeBookmark(surahNumber: Int, ayahNumber: Int) {
        bookmarkDao.deleteBookmark(surahNumber, ayahNumber)
    }

    fun isBookmarked(surahNumber: Int, ayahNumber: Int): Flow<Boolean> {
        return bookmarkDao.isBookmarked(surahNumber, ayahNumber)
    }

    suspend fun updateTasbihCount(key: String, count: Int) {
        tasbihDao.updateCount(key, count)
    }

    suspend fun resetTasbihCount(key: String) {
        // A reset is the same update with a count of zero; the counter row itself stays in place.
        tasbihDao.updateCount(key, 0)
    }

    suspend fun insertTasbihCounter(entity: TasbihCounterEntity) {
        tasbihDao.insertOrUpdate(entity)
    }

    suspend fun deleteTasbihCounter(key: String) {
        tasbihDao.deleteCounter(key)
    }

    suspend fun saveReadingState(surahNumber: Int, ayahNumber: Int, surahName: String) {
        readingStateDao.saveReadingState(ReadingStateEntity(lastReadSurah = surahNumber, lastReadAyah = ayahNumber, surahName = surahName))
    }

    fun searchAyahs(query: String): Flow<List<AyahEntity>> {
        // The query is wrapped in % wildcards, so "мир" becomes "%мир%" and matches text
        // containing it anywhere; % or _ typed by the user also act as wildcards.
        val likePattern = "%$query%"
        return ayahDao.searchAyahs(likePattern)
    }

    suspend fun prepopulateDefaultCounters() {
        // Five built-in counters are defined, each starting at 0; the last argument is 33 for the
        // first three and 99 for the last two.
        val defaultCounters = listOf(
            TasbihCounterEntity("subhanallah", "سبحان الله", "Субханаллах (Слава на Аллах)", "SubhanAllah", 0, 33),
            TasbihCounterEntity("alhamdulillah", "الحمد لله", "Алхамдулиллах (Хвала на Аллах)", "Alhamdulillah", 0, 33),
            TasbihCounterEntity("allahu_akbar", "الله أكبر", "Аллаху Акбар (Аллах е най-велик)", "Allahu Akbar", 0, 33),
            TasbihCounterEntity("astaghfirullah", "أستغفر الله", "Астагфируллах (Искам прошка от Аллах)", "Astaghfirullah", 0, 99),
            TasbihCounterEntity("la_ilaha_illallah", "لا إله إلا الله", "Ля иляха илляллах (Няма друг бог освен Аллах)", "La ilaha illallah", 0, 99)
        )
        // Each default is written through insertOrUpdate, so what happens to an existing row with
        // the same key depends on how the DAO handles conflicts.
        defaultCounters.forEach {
            tasbihDao.insertOrUpdate(it)
        }
    }
}
