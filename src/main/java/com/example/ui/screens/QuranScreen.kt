package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.example.audio.AudioDownloadState
import com.example.ui.QuranViewModel
import kotlinx.coroutines.launch

/**
 * Quran tab: the list of surahs, or the reader while a surah is open.
 */
@Composable
fun QuranScreen(viewModel: QuranViewModel) {
    val currentSurah by viewModel.currentSurah.collectAsState()
    val surah = currentSurah
    if (surah != null) {
        SurahReader(viewModel, surah)
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { AudioDownloadCard(viewModel) }
        items(viewModel.surahs, key = { it.number }) { item ->
            Card(
                onClick = { viewModel.selectSurah(item) },
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${item.number}", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, modifier = Modifier.width(40.dp))
                    Column(Modifier.weight(1f)) {
                        Text("${item.name} (${item.englishName})", style = MaterialTheme.typography.titleMedium)
                        Text("${item.meaning} · ${item.versesCount} стиха · ${item.type}", style = MaterialTheme.typography.bodySmall)
                    }
                    Text(item.arabicName, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}

/**
 * Downloads the recitation of every surah for listening offline; the download runs in the view
 * model's scope, so it goes on when the screen changes.
 */
@Composable
private fun AudioDownloadCard(viewModel: QuranViewModel) {
    val downloader = viewModel.downloader
    val state by downloader.downloadState.collectAsState()
    // The folder is checked again only when a download starts or ends, not at every surah
    val allDownloaded = remember(state is AudioDownloadState.Downloading) { downloader.isAllAudioDownloaded() }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Аудио без интернет", style = MaterialTheme.typography.titleMedium)
            if (allDownloaded) {
                Text("Всички 114 сури са изтеглени.")
            }
            when (val s = state) {
                is AudioDownloadState.Downloading -> {
                    Text("Изтегляне: ${s.currentSurah} / ${s.totalSurahs}")
                    LinearProgressIndicator(progress = { s.currentSurah / s.totalSurahs.toFloat() }, modifier = Modifier.fillMaxWidth())
                }
                is AudioDownloadState.Error -> {
                    Text(s.message, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = downloader::resetState) { Text("Затвори") }
                }
                AudioDownloadState.Completed -> {
                    Text("Изтеглянето завърши.")
                    TextButton(onClick = downloader::resetState) { Text("Добре") }
                }
                AudioDownloadState.Idle -> if (!allDownloaded) {
                    Button(onClick = { viewModel.viewModelScope.launch { downloader.downloadAllAudio() } }) {
                        Text("Изтегли всички сури")
                    }
                }
            }
        }
    }
}
