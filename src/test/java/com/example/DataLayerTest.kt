/*
 * Exercises QuranRepository directly on the database: asset import, verse replacement, bookmarks,
 * the single reading-progress row and text search. Each test builds a fresh repository and reads
 * its flows with first(), so every check sees one snapshot rather than a stream.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.AyahEntity
import com.example.data.QuranDatabase
import com.example.data.QuranRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var repository: QuranRepository

    @Before
    fun open() {
        repository = QuranRepository(ApplicationProvider.getApplicationContext())
    }

    @After
    fun close() = forgetDatabase()

    @Test
    fun assetsImportOnceAndAVerseKeepsOneRow() = runBlocking {
        // Called twice; the second call must neither fail nor add rows.
        repository.initializeDatabaseIfNeeded()
        repository.initializeDatabaseIfNeeded()
        val fatiha = repository.getAyahsForSurah(1).first()
        assertEquals((1..7).toList(), fatiha.map { it.ayahNumber })
        assertTrue(fatiha[0].textArabic.startsWith("بِسْمِ"))
        assertTrue(fatiha[0].textBulgarian.startsWith("В името на Аллах"))

        // Bypasses the repository to write verse 1:1 straight through the DAO.
        val dao = QuranDatabase.getDatabase(ApplicationProvider.getApplicationContext()).ayahDao()
        dao.insertAyahs(listOf(AyahEntity(1, 1, "a", "b")))
        // Still 7 after the insert, so a verse with the same surah and ayah numbers replaces its
        // row instead of adding one.
        assertEquals(7, dao.getAyahCount())
        // The repository now reads the replacement, whose Bulgarian text is "b".
        assertEquals("b", repository.getAyahsForSurah(1).first()[0].textBulgarian)
    }

    @Test
    fun bookmarkAddIsSeenAndRemoveTakesOnlyThatVerse() = runBlocking {
        repository.addBookmark(1, 2, "Ал-Фатиха")
        repository.addBookmark(1, 3, "Ал-Фатиха")
        assertTrue(repository.isBookmarked(1, 2).first())
        // Removing 1:2 must leave 1:3 in place.
        repository.removeBookmark(1, 2)
        assertFalse(repository.isBookmarked(1, 2).first())
        assertEquals(listOf(3), repository.allBookmarks.first().map { it.ayahNumber })
    }

    @Test
    fun readingStateIsOneRowOverwritten() = runBlocking {
        assertNull(repository.readingProgress.first())
        repository.saveReadingState(2, 255, "Ал-Бакара")
        // The second save replaces the first, so progress reads surah 18, verse 10, not surah 2.
        repository.saveReadingState(18, 10, "Ал-Кахф")
        val state = repository.readingProgress.first()!!
        assertEquals(Triple(18, 10, "Ал-Кахф"), Triple(state.lastReadSurah, state.lastReadAyah, state.surahName))
    }

    @Test
    fun searchMatchesEitherTextAsSubstring() = runBlocking {
        repository.initializeDatabaseIfNeeded()
        // One query matches Bulgarian text and the next matches Arabic text, each as part of a
        // verse.
        assertEquals(listOf(5), repository.searchAyahs("служим").first().map { it.ayahNumber })
        assertEquals(listOf(4), repository.searchAyahs("يَوْمِ").first().map { it.ayahNumber })
        assertTrue(repository.searchAyahs("няма такъв текст").first().isEmpty())
    }
}
