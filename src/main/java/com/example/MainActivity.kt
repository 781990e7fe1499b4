package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.QuranViewModel
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.QiblaScreen
import com.example.ui.screens.QuranScreen
import com.example.ui.screens.TasbihScreen
import com.example.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                QuranApp(viewModel())
            }
        }
    }
}

@Composable
fun QuranApp(viewModel: QuranViewModel) {
    var selectedTab by rememberSaveable { mutableStateOf(QuranAppTab.HOME) }
    // Each tab keeps its saved UI state while another tab is shown
    val tabStates = rememberSaveableStateHolder()
    Scaffold(
        bottomBar = {
            NavigationBar {
                QuranAppTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { selectedTab = tab },
                        icon = {
                            Icon(
                                when (tab) {
                                    QuranAppTab.HOME -> Icons.Default.Home
                                    QuranAppTab.QURAN -> Icons.AutoMirrored.Filled.MenuBook
                                    QuranAppTab.QIBLA -> Icons.Default.Explore
                                    QuranAppTab.TASBIH -> Icons.Default.TouchApp
                                },
                                contentDescription = null
                            )
                        },
                        label = { Text(tab.label) }
                    )
                }
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            tabStates.SaveableStateProvider(selectedTab) {
                when (selectedTab) {
                    QuranAppTab.HOME -> HomeScreen(viewModel, onOpenSurah = { surahNumber, ayahNumber ->
                        viewModel.selectSurah(viewModel.surahs[surahNumber - 1], ayahNumber - 1)
                        selectedTab = QuranAppTab.QURAN
                    })
                    QuranAppTab.QURAN -> QuranScreen(viewModel)
                    QuranAppTab.QIBLA -> QiblaScreen(viewModel)
                    QuranAppTab.TASBIH -> TasbihScreen(viewModel)
                }
            }
        }
    }
}

val QuranAppTab.label: String
    get() = when (this) {
        QuranAppTab.HOME -> "Начало"
        QuranAppTab.QURAN -> "Коран"
        QuranAppTab.QIBLA -> "Кибла"
        QuranAppTab.TASBIH -> "Тасбих"
    }
