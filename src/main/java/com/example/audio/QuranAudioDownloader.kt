/*
 * Downloads the 114 surah recordings one after another into a "quran_audio" folder under the app's
 * files directory and publishes progress through a StateFlow. Files are named by zero-padded surah
 * number, and a file counts as present only when it exists and is non-empty. The two lookup
 * methods rely on that same naming and check. The first exception stops the run and sets an error
 * state. resetState moves Error or Completed back to Idle.
 */
package com.example.audio

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class QuranAudioDownloader(private val context: Context) {

    private val _downloadState = MutableStateFlow<AudioDownloadState>(AudioDownloadState.Idle)
    val downloadState: StateFlow<AudioDownloadState> = _downloadState.asStateFlow()

    /**
     * Downloading and Idle are left unchanged, so a running download keeps showing its progress.
     */
    fun resetState() {
        if (_downloadState.value is AudioDownloadState.Error || _downloadState.value is AudioDownloadState.Completed) {
            _downloadState.value = AudioDownloadState.Idle
        }
    }

    /**
     * Runs on the IO dispatcher, and Downloading(1) is published before the folder is prepared so
     * collectors see progress at once.
     */
    suspend fun downloadAllAudio() = withContext(Dispatchers.IO) {
        _downloadState.value = AudioDownloadState.Downloading(1)
        val audioDir = File(context.filesDir, "quran_audio")
        if (!audioDir.exists()) {
            audioDir.mkdirs()
        }

        try {
            for (surah in 1..114) {
                _downloadState.value = AudioDownloadState.Downloading(surah)
                
                // Pads the number to three digits: surah 7 gives "007", so the file is 007.mp3.
                val fileNumber = String.format("%03d", surah)
                val targetFile = File(audioDir, "$fileNumber.mp3")
                
                // If file exists and is not empty, skip it
                if (targetFile.exists() && targetFile.length() > 0) {
                    continue
                }

                // Download file
                val urlString = "${System.getProperty("quran.audio.url", "https://cdn.islamic.network")}/quran/audio-surah/128/ar.alafasy/$surah.mp3"
                val url = URL(urlString)
                val connection = url.openConnection()
                // Both timeouts are in milliseconds: 15 s to connect and 30 s per read. A timeout
                // throws, which ends the whole run in Error.
                connection.connectTimeout = 15000
                connection.readTimeout = 30000
                
                // Written under a temporary name and renamed once whole, so a dropped connection
                // leaves no truncated file that the check above would skip.
                val partFile = File(audioDir, "$fileNumber.mp3.part")
                connection.getInputStream().use { input ->
                    FileOutputStream(partFile).use { output ->
                        input.copyTo(output)
                    }
                }
                partFile.renameTo(targetFile)
            }
            
            _downloadState.value = AudioDownloadState.Completed
        } catch (e: Exception) {
            Log.e("QuranAudioDownloader", "Error downloading audio", e)
            _downloadState.value = AudioDownloadState.Error("Възникна грешка при изтеглянето на аудиото. Моля проверете връзката си с интернет.")
        }
    }

    /**
     * Returns true only when all 114 non-empty files are present, and returns false early if the
     * folder is missing.
     */
    fun isAllAudioDownloaded(): Boolean {
        val audioDir = File(context.filesDir, "quran_audio")
        if (!audioDir.exists()) return false
        var count = 0
        for (surah in 1..114) {
            val fileNumber = String.format("%03d", surah)
            val targetFile = File(audioDir, "$fileNumber.mp3")
            if (targetFile.exists() && targetFile.length() > 0) {
                count++
            }
        }
        return count == 114
    }

    /**
     * Returns null when the file is absent or has zero length, so callers must handle a surah that
     * is not yet downloaded.
     */
    fun getAudioFileForSurah(surahNumber: Int): File? {
        val audioDir = File(context.filesDir, "quran_audio")
        val fileNumber = String.format("%03d", surahNumber)
        val targetFile = File(audioDir, "$fileNumber.mp3")
        return if (targetFile.exists() && targetFile.length() > 0) targetFile else null
    }
}
