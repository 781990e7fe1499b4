package com.example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.ui.QuranViewModel
import com.example.ui.VersesLoadState
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadingTest {
    private val viewModel = QuranViewModel(ApplicationProvider.getApplicationContext<Application>())

    @After
    fun close() = forgetDatabase()

    private fun awaitState(): VersesLoadState {
        waitUntil { viewModel.versesLoadState.value !is VersesLoadState.Loading }
        return viewModel.versesLoadState.value
    }

    @Test
    fun surahMissingLocallyIsFetchedOnceThenReadFromTheCache() {
        StubServer().use {
            viewModel.selectSurah(viewModel.surahs[111])
            assertEquals(VersesLoadState.Loading, viewModel.versesLoadState.value)
            val ayahs = (awaitState() as VersesLoadState.Success).ayahs
            assertEquals(listOf(1, 2, 3, 4), ayahs.map { it.ayahNumber })
            assertEquals("Кажи: Той е Аллах, Единственият,", ayahs[0].textBulgarian)
        }
        viewModel.closeSurah()
        assertEquals(VersesLoadState.Idle, viewModel.versesLoadState.value)
        viewModel.selectSurah(viewModel.surahs[111])
        assertEquals(4, (awaitState() as VersesLoadState.Success).ayahs.size)
    }

    @Test
    fun failedFetchesShowTheirMessageAndRetryRecovers() {
        StubServer().use {
            viewModel.selectSurah(viewModel.surahs[1])
            assertEquals(VersesLoadState.Error("Грешка при изтегляне на арабски текст от сървъра."), awaitState())
        }
        val unequal = Files.createTempDirectory("unequal").toFile()
        File(unequal, "quran_arabic.json").writeText("""{"data":{"surahs":[{"number":113,"ayahs":[{"numberInSurah":1,"text":"أ"},{"numberInSurah":2,"text":"ب"}]}]}}""")
        File(unequal, "quran_bulgarian.json").writeText("""{"data":{"surahs":[{"number":113,"ayahs":[{"numberInSurah":1,"text":"а"}]}]}}""")
        StubServer(unequal.path).use {
            viewModel.selectSurah(viewModel.surahs[112])
            assertEquals(VersesLoadState.Error("Несъответствие в броя на стиховете."), awaitState())
        }
        StubServer().use {
            viewModel.retryFetchCurrentSurah()
            assertEquals(5, (awaitState() as VersesLoadState.Success).ayahs.size)
        }
    }
}
