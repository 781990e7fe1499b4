package com.example.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.sensor.QiblaSensorManager
import com.example.ui.QuranViewModel

/**
 * Qibla tab: the compass listens to the sensors only while this tab is shown and the activity is
 * in the foreground.
 */
@Composable
fun QiblaScreen(viewModel: QuranViewModel) {
    val data by viewModel.qiblaSensorData.collectAsState()
    val cities = QiblaSensorManager.bulgarianCities
    var cityIndex by rememberSaveable { mutableIntStateOf(0) }
    var menuOpen by remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.registerCompassSensors()
                Lifecycle.Event.ON_PAUSE -> viewModel.unregisterCompassSensors()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            viewModel.unregisterCompassSensors()
        }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Посока към Кибла", style = MaterialTheme.typography.headlineSmall)
        Box {
            OutlinedButton(onClick = { menuOpen = true }) { Text(cities[cityIndex].name) }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                cities.forEachIndexed { index, city ->
                    DropdownMenuItem(text = { Text(city.name) }, onClick = {
                        cityIndex = index
                        menuOpen = false
                        viewModel.selectCompassCity(city)
                    })
                }
            }
        }
        if (!viewModel.isCompassSensorAvailable) {
            Text(
                "Устройството няма компас. Посоката към Кибла е дадена спрямо севера.",
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )
        }
        val dialColor = MaterialTheme.colorScheme.surfaceVariant
        val rimColor = MaterialTheme.colorScheme.primary
        // The dial turns with the device; the Kaaba marker stands at the Qibla's angle from the top
        Canvas(Modifier.size(240.dp)) {
            drawCircle(dialColor)
            drawCircle(rimColor, style = androidx.compose.ui.graphics.drawscope.Stroke(6.dp.toPx()))
            val side = 36.dp.toPx()
            rotate(data.relativeAngle) {
                drawRect(Color.Black, topLeft = Offset(center.x - side / 2, 16.dp.toPx()), size = Size(side, side))
            }
        }
        Text("Кибла: %.1f°".format(data.qiblaBearing), style = MaterialTheme.typography.titleMedium)
        Text("Посока на устройството: %.1f°".format(data.deviceHeading))
        Text("Завъртете се на %.1f° надясно".format(data.relativeAngle))
    }
}
