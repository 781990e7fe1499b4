package com.example.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class QuranAudioPlayer(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null
    private var progressJob: Job? = null
    private var prepareJob: Job? = null
    
    private val _playerState = MutableStateFlow<AudioPlayerState>(AudioPlayerState.Idle)
    val playerState: StateFlow<AudioPlayerState> = _playerState

    // Playback position and duration in milliseconds
    private val _currentPosition = MutableStateFlow(0)
    val currentPosition: StateFlow<Int> = _currentPosition

    private val _duration = MutableStateFlow(0)
    val duration: StateFlow<Int> = _duration

    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val downloader = QuranAudioDownloader(context)

    /**
     * Initiate recitation playback for a specific Surah.
     * Uses a downloaded file if present, otherwise streams the AlAfasy recitation from the CDN.
     */
    fun playSurah(surahNumber: Int) {
        // Stop current playing track if any
        stopPlaying()

        _playerState.value = AudioPlayerState.Loading
        _currentPosition.value = 0
        _duration.value = 0

        // Check if we have an offline/downloaded copy
        val offlineFile = downloader.getAudioFileForSurah(surahNumber)
        val audioPath = if (offlineFile != null) {
            offlineFile.absolutePath
        } else {
            // CDN link (AlAfasy 128kbps MP3)
            "${System.getProperty("quran.audio.url", "https://cdn.islamic.network")}/quran/audio-surah/128/ar.alafasy/$surahNumber.mp3"
        }

        prepareJob = scope.launch(Dispatchers.IO) {
            var player: MediaPlayer? = null
            try {
                player = MediaPlayer()
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                player.setDataSource(audioPath)
                // prepare() blocks until the source is ready, which for a URL can mean waiting on
                // the network, so this runs on the IO dispatcher.
                player.prepare()
                
                // withContext doesn't run its block once stopPlaying() has cancelled this job, so a
                // stopped or replaced preparation never starts. Assigned before start() so that
                // stopPlaying() on the main thread can stop and release this player once it is
                // playing.
                withContext(Dispatchers.Main) {
                    mediaPlayer = player
                    player.start()
                    _duration.value = player.duration
                    _playerState.value = AudioPlayerState.Playing(surahNumber, false)
                    startProgressTracker()

                    // On completion the state returns to Idle and position and duration go back to
                    // 0.
                    player.setOnCompletionListener {
                        stopPlaying()
                    }

                    player.setOnErrorListener { _, what, extra ->
                        Log.e("QuranAudioPlayer", "MediaPlayer Error: what=$what, extra=$extra")
                        // stopPlaying() resets the state to Idle, so the error is published afterwards
                        stopPlaying()
                        _playerState.value = AudioPlayerState.Error("Възникна грешка при възпроизвеждането на аудиото.")
                        true
                    }
                }
            } catch (e: Exception) {
                Log.e("QuranAudioPlayer", "Error preparing media source $audioPath", e)
                player?.release()
                withContext(Dispatchers.Main) {
                    // Reached when creating or preparing the player throws; mediaPlayer is not set
                    // in that case, the player is released and the state goes from Loading to
                    // Error. After a stop the job is cancelled and this block doesn't run.
                    _playerState.value = AudioPlayerState.Error("Няма връзка с интернет или аудиото е недостъпно.")
                }
            }
        }
    }

    fun togglePlayPause() {
        val currentState = _playerState.value
        // Only acts in the Playing state; during Loading or Idle a toggle is ignored.
        if (currentState is AudioPlayerState.Playing) {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.pause()
                    // Cancelling the tracker leaves currentPosition at the last value published
                    // before the pause.
                    _playerState.value = currentState.copy(isPaused = true)
                    progressJob?.cancel()
                } else {
                    it.start()
                    _playerState.value = currentState.copy(isPaused = false)
                    startProgressTracker()
                }
            }
        }
    }

    fun seekTo(positionMs: Int) {
        mediaPlayer?.let {
            try {
                it.seekTo(positionMs)
                // Published at once so the UI does not wait up to a second for the tracker.
                _currentPosition.value = positionMs
            } catch (e: Exception) {
                Log.e("QuranAudioPlayer", "Error seeking", e)
            }
        }
    }

    fun stopPlaying() {
        prepareJob?.cancel()
        progressJob?.cancel()
        _currentPosition.value = 0
        _duration.value = 0
        try {
            mediaPlayer?.let {
                if (it.isPlaying) it.stop()
                it.release()
            }
        } catch (e: Exception) {
            Log.e("QuranAudioPlayer", "Error releasing MediaPlayer", e)
        } finally {
            // Runs even if stop() or release() throws, so the state always ends as Idle with no
            // player held.
            mediaPlayer = null
            _playerState.value = AudioPlayerState.Idle
        }
    }

    private fun startProgressTracker() {
        progressJob?.cancel()
        // Runs on the main dispatcher and loops until cancelled, sampling the position about once
        // per second while playback is active.
        progressJob = scope.launch {
            while (true) {
                mediaPlayer?.let {
                    try {
                        if (it.isPlaying) {
                            _currentPosition.value = it.currentPosition
                        }
                    } catch (e: Exception) {
                        Log.e("QuranAudioPlayer", "Error tracking progress", e)
                    }
                }
                delay(1000)
            }
        }
    }
}
