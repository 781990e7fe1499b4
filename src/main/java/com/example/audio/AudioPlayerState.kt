/*
 * Models playback state: idle, loading, playing a surah number that may be paused, or failed with
 * a message.
 */
package com.example.audio

sealed interface AudioPlayerState {
    object Idle : AudioPlayerState
    data class Playing(val surahNumber: Int, val isPaused: Boolean = false) : AudioPlayerState
    object Loading : AudioPlayerState
    data class Error(val message: String) : AudioPlayerState
}
