/*
 * Tests how the reader loads a surah's verses: from the local cache, from the API when they are
 * missing, and which state it shows on failure, retry or close. The view model is new for each
 * test. StubServer serves the API while its block is open, and two tests replace it with a raw
 * socket or a folder of their own JSON. Assertions wait for versesLoadState to leave Loading, or
 * pass through the main looper a few times where asynchronous work must land first.
 */
package com.example

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.example.data.QuranDatabase
import com.example.ui.QuranViewModel
import com.example.ui.VersesLoadState
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.FutureTask
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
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

    /**
     * Returns the first state past Loading: Success, Error or Idle.
     */
    private fun awaitState(): VersesLoadState {
        waitUntil { viewModel.versesLoadState.value !is VersesLoadState.Loading }
        return viewModel.versesLoadState.value
    }

    @Test
    fun surahMissingLocallyIsFetchedOnceThenReadFromTheCache() {
        StubServer().use {
            // surahs is zero-based, so index 111 is surah 112, which has 4 verses and is fetched
            // rather than bundled.
            viewModel.selectSurah(viewModel.surahs[111])
            assertEquals(VersesLoadState.Loading, viewModel.versesLoadState.value)
            val ayahs = (awaitState() as VersesLoadState.Success).ayahs
            assertEquals(listOf(1, 2, 3, 4), ayahs.map { it.ayahNumber })
            assertEquals("Кажи: Той е Аллах, Единственият,", ayahs[0].textBulgarian)
        }
        // With the stub closed, reopening can only succeed from what the first fetch cached.
        viewModel.closeSurah()
        assertEquals(VersesLoadState.Idle, viewModel.versesLoadState.value)
        viewModel.selectSurah(viewModel.surahs[111])
        assertEquals(4, (awaitState() as VersesLoadState.Success).ayahs.size)
    }

    @Test
    fun failedFetchesShowTheirMessageAndRetryRecovers() {
        StubServer().use {
            viewModel.selectSurah(viewModel.surahs[1])
            // Index 1 is surah 2; with the stub, its fetch ends in the Arabic-text error message.
            assertEquals(VersesLoadState.Error("Грешка при изтегляне на арабски текст от сървъра."), awaitState())
        }
        val unequal = Files.createTempDirectory("unequal").toFile()
        // Surah 113 gets two Arabic verses but only one Bulgarian verse, so the counts disagree.
        File(unequal, "quran_arabic.json").writeText("""{"data":{"surahs":[{"number":113,"ayahs":[{"numberInSurah":1,"text":"أ"},{"numberInSurah":2,"text":"ب"}]}]}}""")
        File(unequal, "quran_bulgarian.json").writeText("""{"data":{"surahs":[{"number":113,"ayahs":[{"numberInSurah":1,"text":"а"}]}]}}""")
        StubServer(unequal.path).use {
            viewModel.selectSurah(viewModel.surahs[112])
            assertEquals(VersesLoadState.Error("Несъответствие в броя на стиховете."), awaitState())
        }
        StubServer().use {
            // Retry refetches surah 113, the last one opened, now from the default stub, which
            // gives 5 verses.
            viewModel.retryFetchCurrentSurah()
            assertEquals(5, (awaitState() as VersesLoadState.Success).ayahs.size)
        }
    }

    @Test
    fun aFetchFailingAfterTheReaderClosedLeavesItClosed() {
        val server = ServerSocket(0)
        System.setProperty("quran.api.url", "http://127.0.0.1:${server.localPort}")
        // Accepts on another thread. The task is done once the app's request has connected, and
        // that connection is never answered.
        val request = FutureTask { server.accept() }.also { thread { it.run() } }
        viewModel.selectSurah(viewModel.surahs[1])
        waitUntil { request.isDone }
        viewModel.closeSurah()
        // Offline: the request fails only now
        server.close()
        // Closing the accepted socket makes the pending request fail after the reader was closed.
        // The state must stay Idle rather than become Error.
        request.get().close()
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(VersesLoadState.Idle, viewModel.versesLoadState.value)
    }

    @Test
    fun aQuickSecondTapTakesTheBookmarkOffAgain() = runBlocking {
        // The reader shows the bookmarks while the verse is tapped twice
        viewModel.bookmarks.launchIn(viewModel.viewModelScope)
        waitUntil { true }
        viewModel.toggleBookmark(1, 2, "Ал-Фатиха")
        viewModel.toggleBookmark(1, 2, "Ал-Фатиха")
        // Each tap's read and write resume on the main looper
        repeat(30) { Thread.sleep(20).also { waitUntil { true } } }
        val dao = QuranDatabase.getDatabase(ApplicationProvider.getApplicationContext()).bookmarkDao()
        // Two taps on the same verse must cancel out, leaving no bookmark row.
        assertEquals(0, dao.getAllBookmarks().first().size)
    }
}
