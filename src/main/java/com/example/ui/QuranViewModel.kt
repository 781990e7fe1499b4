/*
 * Presents one screen-independent state holder for a Quran reading app: it builds a repository, an
 * audio player, an audio downloader and a Qibla sensor manager once per instance and exposes their
 * data as StateFlows. Opening a surah cancels the previous verse collector, shows Loading, and
 * collects cached verses, going to the network whenever the cache is empty. Search, bookmarks,
 * reading progress and tasbih counters are derived from repository flows. Bookmark toggles and
 * tasbih increments each run under their own mutex. onCleared stops audio and sensors.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.audio.AudioPlayerState
import com.example.audio.QuranAudioDownloader
import com.example.audio.QuranAudioPlayer
import com.example.data.AyahEntity
import com.example.data.BookmarkEntity
import com.example.data.QuranRepository
import com.example.data.ReadingStateEntity
import com.example.data.SurahMetadata
import com.example.data.TasbihCounterEntity
import com.example.sensor.CityCoordinate
import com.example.sensor.QiblaSensorData
import com.example.sensor.QiblaSensorManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class QuranViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = QuranRepository(application)
    private val audioPlayer = QuranAudioPlayer(application)
    /**
     * Public, unlike the other collaborators, so callers use the downloader directly rather than
     * through wrapper methods.
     */
    val downloader = QuranAudioDownloader(application)
    private val qiblaSensorManager = QiblaSensorManager(application)

    /**
     * Property initializers and init blocks run top to bottom, so this launch starts before any
     * later property is built; it does not wait for the database before the flows below are
     * created.
     */
    init {
        // Initialize the database asynchronously
        viewModelScope.launch {
            repository.initializeDatabaseIfNeeded()
        }
    }

    // Static metadata
    val surahs: List<SurahMetadata> = repository.surahs

    // Reading state
    private val _currentSurah = MutableStateFlow<SurahMetadata?>(null)
    val currentSurah: StateFlow<SurahMetadata?> = _currentSurah.asStateFlow()

    // The verse index the reader scrolls to when it opens the current surah
    private val _targetAyahScrollIndex = MutableStateFlow<Int?>(null)
    val targetAyahScrollIndex: StateFlow<Int?> = _targetAyahScrollIndex.asStateFlow()

    /**
     * Success is set only by the collector in selectSurah; the network fetch can only produce
     * Error.
     */
    private val _versesLoadState = MutableStateFlow<VersesLoadState>(VersesLoadState.Idle)
    val versesLoadState: StateFlow<VersesLoadState> = _versesLoadState.asStateFlow()

    // Flow of bookmarks
    val bookmarks: StateFlow<List<BookmarkEntity>> = repository.allBookmarks
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Flow of reading progress
    val lastReadState: StateFlow<ReadingStateEntity?> = repository.readingProgress
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Search query
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * flatMapLatest cancels the previous search when the query changes. The query is trimmed
     * first, so "a " becomes "a", length 1, and yields an empty list without querying.
     */
    val searchResults: StateFlow<List<AyahEntity>> = _searchQuery
        .flatMapLatest { query ->
            if (query.trim().length >= 2) {
                // Caught here, inside flatMapLatest, so one failed search doesn't end the flow.
                repository.searchAyahs(query.trim()).catch {
                    emit(emptyList())
                }
            } else {
                flowOf(emptyList())
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Audio player bindings
    val audioPlayerState: StateFlow<AudioPlayerState> = audioPlayer.playerState
    val audioCurrentPosition: StateFlow<Int> = audioPlayer.currentPosition
    val audioDuration: StateFlow<Int> = audioPlayer.duration

    // Compass/Sensors bindings
    val qiblaSensorData: StateFlow<QiblaSensorData> = qiblaSensorManager.sensorData
    /**
     * Read once at construction, so it is a plain Boolean, not a flow.
     */
    val isCompassSensorAvailable: Boolean = qiblaSensorManager.isSensorAvailable

    // Tasbih counters state
    val tasbihCounters: StateFlow<List<TasbihCounterEntity>> = repository.allCounters
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The same key is the fallback in deleteTasbih when no counter remains.
     */
    private val _selectedTasbihKey = MutableStateFlow("subhanallah")
    val selectedTasbihKey: StateFlow<String> = _selectedTasbihKey.asStateFlow()

    /**
     * Declared after tasbihCounters because initializers run in order; placed earlier, it would
     * read that property before it was assigned.
     */
    init {
        // Seed default counters when none exist, otherwise make sure one is selected
        viewModelScope.launch {
            // This collector lives for the whole viewModelScope, so it keeps tasbihCounters
            // subscribed and the WhileSubscribed timeout never stops it while the view model
            // exists.
            tasbihCounters.collect { counters ->
                // The first value is the stateIn placeholder, so the table itself is asked too.
                if (counters.isEmpty() && repository.allCounters.first().isEmpty()) {
                    repository.prepopulateDefaultCounters()
                } else if (_selectedTasbihKey.value == null) {
                    _selectedTasbihKey.value = counters.first().key
                }
            }
        }
    }

    // Job collecting the verses of the current surah
    private var loadJob: Job? = null

    /**
     * Setting the surah, scroll target and Loading happen before the old job is cancelled and the
     * new one starts. Selecting surah 2 while surah 1 is still loading cancels surah 1's
     * collector, so its later emissions cannot overwrite surah 2's state.
     */
    fun selectSurah(surah: SurahMetadata, targetAyahScrollIndex: Int? = null) {
        _currentSurah.value = surah
        _targetAyahScrollIndex.value = targetAyahScrollIndex
        _versesLoadState.value = VersesLoadState.Loading
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Every empty emission starts another fetch, and each non-empty emission replaces the
            // Success list.
            repository.getAyahsForSurah(surah.number).collect { ayahs ->
                if (ayahs.isNotEmpty()) {
                    _versesLoadState.value = VersesLoadState.Success(ayahs)
                } else {
                    fetchSurahFromNetwork(surah.number)
                }
            }
        }
    }

    /**
     * The scroll target is left as it was. A fetch already running is not cancelled, but its
     * failure is dropped because the current surah is now null.
     */
    fun closeSurah() {
        loadJob?.cancel()
        _currentSurah.value = null
        _versesLoadState.value = VersesLoadState.Idle
    }

    /**
     * Launched in viewModelScope rather than loadJob, so cancelling loadJob does not stop it. The
     * state is not touched on success, and a successful fetch shows verses only through a
     * collector from selectSurah that is still running.
     */
    private fun fetchSurahFromNetwork(surahNumber: Int) {
        viewModelScope.launch {
            repository.fetchAndCacheSurah(surahNumber)
                .onFailure { error ->
                    // A failure for a surah that is no longer open must not replace its state.
                    if (_currentSurah.value?.number == surahNumber) _versesLoadState.value = VersesLoadState.Error(
                        error.message ?: "Моля, свържете се с интернет, за да заредите тази сура за първи път."
                    )
                }
        }
    }

    /**
     * Does nothing once closeSurah has cleared the surah. It does not restart the collector.
     */
    fun retryFetchCurrentSurah() {
        val surah = _currentSurah.value ?: return
        _versesLoadState.value = VersesLoadState.Loading
        fetchSurahFromNetwork(surah.number)
    }

    // Audio logic
    fun playSurahAudio(surahNumber: Int) {
        audioPlayer.playSurah(surahNumber)
    }

    fun togglePlayPauseAudio() {
        audioPlayer.togglePlayPause()
    }

    fun seekAudioTo(positionMs: Int) {
        audioPlayer.seekTo(positionMs)
    }

    fun stopAudio() {
        audioPlayer.stopPlaying()
    }

    // Bookmark interactions
    private val bookmarkMutex = Mutex()

    /**
     * The lock covers only the read and the write inside it, so taps on different verses also wait
     * in line.
     */
    fun toggleBookmark(surahNumber: Int, ayahNumber: Int, surahName: String) {
        viewModelScope.launch {
            // Add or remove is decided from a fresh database read, one tap at a time, so a quick
            // second tap removes the bookmark instead of adding it twice.
            bookmarkMutex.withLock {
                val isBookmarkedNow = repository.isBookmarked(surahNumber, ayahNumber).first()
                if (isBookmarkedNow) {
                    repository.removeBookmark(surahNumber, ayahNumber)
                } else {
                    repository.addBookmark(surahNumber, ayahNumber, surahName)
                }
            }
        }
    }

    fun saveProgress(surahNumber: Int, ayahNumber: Int, surahName: String) {
        viewModelScope.launch {
            repository.saveReadingState(surahNumber, ayahNumber, surahName)
        }
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    // Tasbih interactions
    fun selectTasbih(key: String) {
        _selectedTasbihKey.value = key
    }

    private val tasbihMutex = Mutex()

    fun incrementTasbih(key: String) {
        viewModelScope.launch {
            // Taps are counted one at a time from the table itself, so quick taps aren't lost
            // before the cached list catches up. A counter at 32 is written as 33. An unknown key
            // is ignored.
            tasbihMutex.withLock {
                val entity = repository.allCounters.first().find { it.key == key }
                if (entity != null) {
                    repository.updateTasbihCount(key, entity.count + 1)
                }
            }
        }
    }

    fun resetTasbih(key: String) {
        viewModelScope.launch {
            repository.resetTasbihCount(key)
        }
    }

    fun addNewTasbih(arabic: String, bulgarian: String, transliteration: String, target: Int) {
        viewModelScope.launch {
            // The key is "custom_" followed by the current time in milliseconds.
            val key = "custom_${System.currentTimeMillis()}"
            val newItem = TasbihCounterEntity(
                key = key,
                arabicText = arabic,
                BulgarianText = bulgarian,
                transliteration = transliteration,
                count = 0,
                target = target
            )
            repository.insertTasbihCounter(newItem)
            // Selection changes only after the insert has returned.
            _selectedTasbihKey.value = key
        }
    }

    fun deleteTasbih(key: String) {
        viewModelScope.launch {
            repository.deleteTasbihCounter(key)
            if (_selectedTasbihKey.value == key) {
                // The cached list may still hold the deleted row, hence the filter. With counters
                // [a, b] and a selected, deleting a selects b; deleting the only counter falls
                // back to the default key.
                val remaining = tasbihCounters.value.filter { it.key != key }
                _selectedTasbihKey.value = remaining.firstOrNull()?.key ?: "subhanallah"
            }
        }
    }

    // Sensor Compass control
    fun selectCompassCity(city: CityCoordinate) {
        // Only the city's latitude and longitude are passed on.
        qiblaSensorManager.setLocation(city.latitude, city.longitude)
    }

    /**
     * Pairs with unregisterCompassSensors; onCleared also stops listening if the caller never
     * unregisters.
     */
    fun registerCompassSensors() {
        qiblaSensorManager.startListening()
    }

    fun unregisterCompassSensors() {
        qiblaSensorManager.stopListening()
    }

    /**
     * Sharing collectors and launched coroutines end with viewModelScope, but the player and
     * sensor manager are owned here and are stopped explicitly.
     */
    override fun onCleared() {
        super.onCleared()
        audioPlayer.stopPlaying()
        qiblaSensorManager.stopListening()
    }
}
