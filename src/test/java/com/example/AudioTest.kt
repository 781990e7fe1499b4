/*
 * Tests audio playback and downloading through QuranViewModel against Robolectric's shadow media
 * player and a local StubServer. Every data source the player is asked about is recorded in order,
 * so a test can tell whether a surah played from its URL or from a saved file. Every source except
 * surah 8's URL is given 90 seconds of media. Downloads are checked on disk in the app's
 * quran_audio folder, where file names carry three-digit surah numbers.
 */
package com.example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.audio.AudioDownloadState
import com.example.audio.AudioPlayerState
import com.example.ui.QuranViewModel
import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val viewModel = QuranViewModel(app)
    private val audioDir = File(app.filesDir, "quran_audio")
    /**
     * Filled by the media info provider each time the shadow player resolves a source; its last
     * entry is the source of the latest play.
     */
    private val played = mutableListOf<DataSource>()
    private lateinit var stub: StubServer

    @Before
    fun device() {
        stub = StubServer()
        // The device knows every medium but surah 8's
        val unknown = DataSource.toDataSource("${stub.url}/quran/audio-surah/128/ar.alafasy/8.mp3")
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            played += source
            // Returning null leaves the shadow player with no media for that source. Any other
            // source lasts 90,000 ms and is ready with no delay.
            if (source == unknown) null else ShadowMediaPlayer.MediaInfo(90_000, 0)
        }
    }

    @After
    fun close() {
        stub.close()
        forgetDatabase()
    }

    private fun awaitPlayer(): AudioPlayerState {
        // Playback is prepared asynchronously, so the state is read only after it leaves Loading.
        waitUntil { viewModel.audioPlayerState.value != AudioPlayerState.Loading }
        return viewModel.audioPlayerState.value
    }

    @Test
    fun playPauseResumeSeekAndStop() {
        viewModel.playSurahAudio(2)
        // Still Loading right after the call, before the player has prepared.
        assertEquals(AudioPlayerState.Loading, viewModel.audioPlayerState.value)
        assertEquals(AudioPlayerState.Playing(2), awaitPlayer())
        assertEquals(90_000, viewModel.audioDuration.value)
        // Remote sources use the unpadded surah number (2.mp3), while saved files use the padded
        // one (002.mp3).
        assertEquals(DataSource.toDataSource("${stub.url}/quran/audio-surah/128/ar.alafasy/2.mp3"), played.last())
        viewModel.togglePlayPauseAudio()
        // Pause and resume change the state at once, without any wait.
        assertEquals(AudioPlayerState.Playing(2, isPaused = true), viewModel.audioPlayerState.value)
        viewModel.togglePlayPauseAudio()
        assertEquals(AudioPlayerState.Playing(2, isPaused = false), viewModel.audioPlayerState.value)
        viewModel.seekAudioTo(30_000)
        assertEquals(30_000, viewModel.audioCurrentPosition.value)
        viewModel.stopAudio()
        assertEquals(AudioPlayerState.Idle, viewModel.audioPlayerState.value)
        assertEquals(0, viewModel.audioDuration.value)
    }

    @Test
    fun aDownloadedSurahPlaysFromItsFileAndAnUnknownSourceEndsInError() {
        // A file named 007.mp3 must exist for surah 7 to play from disk. Its content is never
        // checked, because the media info provider answers for the path.
        val file = File(audioDir, "007.mp3").apply { parentFile!!.mkdirs(); writeText("mp3") }
        viewModel.playSurahAudio(7)
        assertEquals(AudioPlayerState.Playing(7), awaitPlayer())
        assertEquals(DataSource.toDataSource(file.absolutePath), played.last())

        viewModel.playSurahAudio(8)
        assertEquals(AudioPlayerState.Error("Няма връзка с интернет или аудиото е недостъпно."), awaitPlayer())
    }

    @Test
    fun aStopWhileTheSurahIsStillPreparingKeepsItSilent() {
        // Stop comes before preparation can finish. Once the looper has run, the state must still
        // be Idle, not Playing.
        viewModel.playSurahAudio(3)
        viewModel.stopAudio()
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(AudioPlayerState.Idle, viewModel.audioPlayerState.value)
    }

    @Test
    fun downloadAllSavesEverySurahAndSkipsFilesAlreadyThere() = runBlocking {
        // A file already present for surah 1 must come through the full download unchanged.
        File(audioDir, "001.mp3").apply { parentFile!!.mkdirs(); writeText("kept") }
        assertFalse(viewModel.downloader.isAllAudioDownloaded())
        viewModel.downloader.downloadAllAudio()
        assertEquals(AudioDownloadState.Completed, viewModel.downloader.downloadState.value)
        assertTrue(viewModel.downloader.isAllAudioDownloaded())
        assertEquals("kept", File(audioDir, "001.mp3").readText())
        // Every other file is what the stub server sends, so surah 114's length matches
        // stubs/silence.mp3.
        assertEquals(File("stubs/silence.mp3").length(), File(audioDir, "114.mp3").length())
        viewModel.downloader.resetState()
        assertEquals(AudioDownloadState.Idle, viewModel.downloader.downloadState.value)
    }

    @Test
    fun aConnectionDroppedMidwayEndsInErrorAndLeavesNoPartOfTheFile() = runBlocking {
        // Surah 1 comes whole; the connection drops after the first 10 of surah 2's 1000 bytes
        val server = ServerSocket(0)
        // A minimal HTTP server. For each connection it reads the request line, skips headers up
        // to the blank line and promises 1000 bytes. Only a path containing /1.mp3 gets all of
        // them. Any other path gets 10 bytes, and after 300 ms a zero linger time makes close
        // reset the connection instead of ending it normally.
        thread(isDaemon = true) {
            while (true) {
                // Once the server socket is closed, accept throws and the loop ends.
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                val request = socket.getInputStream().bufferedReader()
                val path = request.readLine()
                while (request.readLine().isNotEmpty()) continue
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".toByteArray())
                socket.getOutputStream().write(ByteArray(if ("/1.mp3" in path) 1000 else 10))
                if ("/1.mp3" !in path) Thread.sleep(300).also { socket.setSoLinger(true, 0) }
                socket.close()
            }
        }
        System.setProperty("quran.audio.url", "http://127.0.0.1:${server.localPort}")
        // Closing the server after the download stops the accepting thread.
        server.use { viewModel.downloader.downloadAllAudio() }
        assertTrue(viewModel.downloader.downloadState.value is AudioDownloadState.Error)
        // Surah 1 arrived whole at 1000 bytes, while surah 2's cut transfer leaves no file for it.
        assertEquals(1000L, viewModel.downloader.getAudioFileForSurah(1)?.length())
        assertEquals(null, viewModel.downloader.getAudioFileForSurah(2))

        System.setProperty("quran.audio.url", stub.url)
        // Running again against the stub picks up surah 2 and writes it in full.
        viewModel.downloader.downloadAllAudio()
        assertEquals(File("stubs/silence.mp3").length(), File(audioDir, "002.mp3").length())
        viewModel.downloader.resetState()
        assertEquals(AudioDownloadState.Idle, viewModel.downloader.downloadState.value)
    }
}
