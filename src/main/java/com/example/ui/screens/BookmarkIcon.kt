/*
 * Renders an open surah from the state flows of QuranViewModel: a header, a recitation bar and
 * then either a spinner, an error with Retry, or the verse list. SurahReader collects the verse
 * load state and picks the body. AudioControls separately collects player state, position and
 * duration. Every user action is passed straight to a view-model method (close, retry, toggle
 * bookmark, play, pause, stop, seek), and the screen keeps no state of its own beyond the list's
 * scroll state. While the list is shown, the first visible verse is reported back to the view
 * model as reading progress.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.audio.AudioPlayerState
import com.example.data.AyahEntity
import com.example.data.BookmarkEntity
import com.example.data.SurahMetadata
import com.example.ui.QuranViewModel
import com.example.ui.VersesLoadState

/**
 * Filled icon in the primary colour when bookmarked, otherwise the outline icon in onSurface at
 * 40% alpha; both states use the same content description.
 */
@Composable
private fun BookmarkIcon(isBookmarked: Boolean) {
    Icon(
        imageVector = if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
        contentDescription = "Добави в любими",
        modifier = Modifier.size(20.dp),
        tint = if (isBookmarked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
    )
}

/**
 * The open surah: its recitation, then Loading, the verses or the error with Retry. Back closes
 * it; leaving the reader stops the recitation.
 */
@Composable
fun SurahReader(viewModel: QuranViewModel, surah: SurahMetadata) {
    val loadState by viewModel.versesLoadState.collectAsState()
    // While the reader is in composition, system Back is taken over and calls closeSurah instead
    // of the default back action.
    BackHandler { viewModel.closeSurah() }
    // Keyed on surah.number, so onDispose runs both when the reader leaves composition and when a
    // different surah is passed in, stopping the old recitation before the new one is shown.
    DisposableEffect(surah.number) {
        onDispose { viewModel.stopAudio() }
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = viewModel::closeSurah) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
            }
            Column(Modifier.weight(1f)) {
                Text(surah.name, style = MaterialTheme.typography.titleLarge)
                Text("${surah.meaning} · ${surah.versesCount} стиха", style = MaterialTheme.typography.bodySmall)
            }
            Text(surah.arabicName, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(end = 8.dp))
        }
        AudioControls(viewModel, surah.number)
        // Copying the delegated value into a local lets the Error and Success branches smart-cast;
        // Idle and Loading share the same spinner.
        when (val state = loadState) {
            VersesLoadState.Idle, VersesLoadState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Text("Зареждане...")
                }
            }
            is VersesLoadState.Error -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(state.message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                // Retry only asks the view model to fetch again; the new Loading or Success state
                // then arrives through loadState.
                Button(onClick = viewModel::retryFetchCurrentSurah) { Text("Опитай отново") }
            }
            is VersesLoadState.Success -> VerseList(viewModel, surah, state.ayahs)
        }
    }
}

/**
 * Scrolls to the verse the surah was opened at, then saves the first visible verse as the
 * reading position.
 */
@Composable
private fun VerseList(viewModel: QuranViewModel, surah: SurahMetadata, ayahs: List<AyahEntity>) {
    // Each item scans this whole list for a matching surah and ayah pair, so a bookmark added or
    // removed anywhere recomposes the icons.
    val bookmarks: List<BookmarkEntity> by viewModel.bookmarks.collectAsState()
    val listState = rememberLazyListState()
    // The collector below runs for the whole life of the effect; reading ayahs through this holder
    // gives it the newest list without restarting the effect, which would scroll to the target
    // again.
    val currentAyahs by rememberUpdatedState(ayahs)
    LaunchedEffect(surah.number) {
        // The target is clamped to the list, e.g. a target of 12 with 7 ayahs scrolls to index 6;
        // with no target the list stays at the top.
        viewModel.targetAyahScrollIndex.value?.let { listState.scrollToItem(it.coerceIn(0, ayahs.lastIndex)) }
        // snapshotFlow emits the current index first and then each change, so the position reached
        // by the scroll above is saved right away. getOrNull skips an index past the end of the
        // current list; index 3 saves the ayahNumber of the fourth item, not the number 3.
        snapshotFlow { listState.firstVisibleItemIndex }.collect { index ->
            currentAyahs.getOrNull(index)?.let { viewModel.saveProgress(surah.number, it.ayahNumber, surah.name) }
        }
    }
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys are ayahNumber values, so they must be unique within the list; stable keys also
        // keep scroll position when the list changes.
        items(ayahs, key = { it.ayahNumber }) { ayah ->
            val isBookmarked = bookmarks.any { it.surahNumber == surah.number && it.ayahNumber == ayah.ayahNumber }
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${surah.number}:${ayah.ayahNumber}", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary, modifier = Modifier.weight(1f))
                        // The surah name is passed along with the numbers, as it is for
                        // saveProgress.
                        IconButton(onClick = { viewModel.toggleBookmark(surah.number, ayah.ayahNumber, surah.name) }) {
                            BookmarkIcon(isBookmarked)
                        }
                    }
                    Text(ayah.textArabic, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth())
                    Text(ayah.textBulgarian, style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
    }
}

/**
 * Recitation bar: play when not playing; pause or resume and stop while playing; a status text;
 * and a seek slider shown only during playback.
 */
@Composable
private fun AudioControls(viewModel: QuranViewModel, surahNumber: Int) {
    val state by viewModel.audioPlayerState.collectAsState()
    val position by viewModel.audioCurrentPosition.collectAsState()
    val duration by viewModel.audioDuration.collectAsState()
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Column(Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Non-null only in the Playing state; any other state, including Error, shows a
                // single Play button that starts this surah's audio.
                val playing = state as? AudioPlayerState.Playing
                if (playing != null) {
                    IconButton(onClick = viewModel::togglePlayPauseAudio) {
                        Icon(
                            if (playing.isPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                            contentDescription = if (playing.isPaused) "Продължи" else "Пауза"
                        )
                    }
                    IconButton(onClick = viewModel::stopAudio) {
                        Icon(Icons.Default.Stop, contentDescription = "Спри")
                    }
                } else {
                    IconButton(onClick = { viewModel.playSurahAudio(surahNumber) }) {
                        Icon(Icons.Default.PlayArrow, contentDescription = "Слушай")
                    }
                }
                // Idle, Loading, Error and Playing each get their own label; only Playing shows
                // position over duration.
                when (val s = state) {
                    AudioPlayerState.Idle -> Text("Рецитация")
                    AudioPlayerState.Loading -> Text("Зареждане на аудиото...")
                    is AudioPlayerState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
                    is AudioPlayerState.Playing -> Text("${formatTime(position)} / ${formatTime(duration)}")
                }
            }
            if (state is AudioPlayerState.Playing) {
                // Duration is raised to at least 1 so the range is never 0f..0f while the length
                // is still 0; the slider value is truncated back to whole milliseconds with toInt
                // before seeking.
                Slider(
                    value = position.toFloat(),
                    onValueChange = { viewModel.seekAudioTo(it.toInt()) },
                    valueRange = 0f..duration.coerceAtLeast(1).toFloat()
                )
            }
        }
    }
}

/** Milliseconds as m:ss. */
private fun formatTime(ms: Int): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
