/*
 * Shows the tasbih counters as a row of selectable chips, along with the chosen counter's texts
 * and a large circle that counts taps toward its target. The counter list and the selected key
 * come from the view model's state flows. Every action (select, increment, reset, delete, add)
 * goes back to the view model, so the screen keeps no count of its own and redraws when the flows
 * emit. The add dialog opens from a saved flag and reports its four fields only when the target
 * parses as a number.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.QuranViewModel

/**
 * Tasbih tab: choose a dhikr, tap the circle to count toward its target, reset, delete or add one.
 */
@Composable
fun TasbihScreen(viewModel: QuranViewModel) {
    val counters by viewModel.tasbihCounters.collectAsState()
    val selectedKey by viewModel.selectedTasbihKey.collectAsState()
    // Saved across configuration changes, so an open add dialog stays open after rotation.
    var adding by rememberSaveable { mutableStateOf(false) }
    // Null when the selected key matches no counter, for example while the list is still empty.
    // The texts, circle and buttons below are then not shown.
    val selected = counters.find { it.key == selectedKey }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Counter keys are used as item keys, so each must be unique within the row; they keep
            // each chip's identity when counters are added or deleted. A chip's label falls back
            // to the Arabic text when the transliteration is blank.
            items(counters, key = { it.key }) { counter ->
                FilterChip(
                    selected = counter.key == selectedKey,
                    onClick = { viewModel.selectTasbih(counter.key) },
                    label = { Text(counter.transliteration.ifBlank { counter.arabicText }) }
                )
            }
            // The add chip is always the last item, after every counter, and it only raises the
            // dialog flag.
            item {
                AssistChip(
                    onClick = { adding = true },
                    label = { Text("Добави") },
                    leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) }
                )
            }
        }
        if (selected != null) {
            Text(selected.arabicText, style = MaterialTheme.typography.headlineMedium)
            Text(selected.BulgarianText, textAlign = TextAlign.Center)
            Text(selected.transliteration, style = MaterialTheme.typography.bodySmall)
            // The whole circle is the tap target. Each tap sends one increment for the selected
            // key, and the displayed count changes only when the view model's flow emits the new
            // value.
            Box(
                Modifier.size(220.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary)
                    .clickable { viewModel.incrementTasbih(selected.key) },
                contentAlignment = Alignment.Center
            ) {
                // Shows the count over the target, e.g. "0 / 33" for a fresh counter with the
                // default target.
                Text("${selected.count} / ${selected.target}", style = MaterialTheme.typography.displaySmall, color = MaterialTheme.colorScheme.onPrimary)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { viewModel.resetTasbih(selected.key) }) { Text("Нулирай") }
                // Deleting sends only the key; the view model decides which counter is selected
                // next.
                OutlinedButton(onClick = { viewModel.deleteTasbih(selected.key) }) { Text("Изтрий") }
            }
        }
    }
    // The dialog is composed outside the scrolling column and only while the flag is set. Saving
    // or dismissing clears the flag.
    if (adding) {
        AddTasbihDialog(onDismiss = { adding = false }, onAdd = { arabic, bulgarian, transliteration, target ->
            viewModel.addNewTasbih(arabic, bulgarian, transliteration, target)
            adding = false
        })
    }
}

@Composable
private fun AddTasbihDialog(onDismiss: () -> Unit, onAdd: (String, String, String, Int) -> Unit) {
    // Each field is saved text, so partly typed input survives configuration changes while the
    // dialog is open.
    var arabic by rememberSaveable { mutableStateOf("") }
    var bulgarian by rememberSaveable { mutableStateOf("") }
    var transliteration by rememberSaveable { mutableStateOf("") }
    // Kept as text so the field can hold anything typed, starting from "33". It is parsed only
    // when the confirm button is composed.
    var target by rememberSaveable { mutableStateOf("33") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Нов зикр") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(arabic, { arabic = it }, label = { Text("Арабски текст") })
                OutlinedTextField(bulgarian, { bulgarian = it }, label = { Text("Български превод") })
                OutlinedTextField(transliteration, { transliteration = it }, label = { Text("Транслитерация") })
                OutlinedTextField(
                    target, { target = it }, label = { Text("Цел") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            }
        },
        confirmButton = {
            val count = target.toIntOrNull()
            TextButton(enabled = count != null, onClick = { onAdd(arabic, bulgarian, transliteration, count!!) }) { Text("Запази") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отказ") } }
    )
}
