/*
 * Models audio download progress: idle, downloading surah N of a total that defaults to 114,
 * failed with a message, or completed.
 */
package com.example.audio

sealed interface AudioDownloadState {
    object Idle : AudioDownloadState
    data class Downloading(val currentSurah: Int, val totalSurahs: Int = 114) : AudioDownloadState
    data class Error(val message: String) : AudioDownloadState
    object Completed : AudioDownloadState
}
