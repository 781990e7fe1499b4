/*
 * Checks the tasbih counters through QuranViewModel: seeding the five defaults, keeping counts
 * across a new view model on the same database, and increment, reset, add and delete. Changes
 * reach tasbihCounters asynchronously, so every check waits for the expected value first.
 */
package com.example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.ui.QuranViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasbihTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun close() = forgetDatabase()

    /**
     * The count of the counter with that key, or null when there is none.
     */
    private fun QuranViewModel.count(key: String) = tasbihCounters.value.find { it.key == key }?.count

    @Test
    fun firstStartSeedsTheDefaultsAndCountsSurviveANewStart() {
        val first = QuranViewModel(app)
        waitUntil { first.tasbihCounters.value.size == 5 }
        assertEquals("subhanallah", first.selectedTasbihKey.value)
        first.incrementTasbih("alhamdulillah")
        waitUntil { first.count("alhamdulillah") == 1 }

        // A second view model over the same stored counters, as on a new app start.
        val second = QuranViewModel(app)
        waitUntil { second.tasbihCounters.value.isNotEmpty() }
        // Give the second start's seeding its chance to overwrite
        Thread.sleep(200)
        waitUntil { true }
        // The earlier count survives, and no defaults are added twice.
        assertEquals(1, second.count("alhamdulillah"))
        assertEquals(5, second.tasbihCounters.value.size)
    }

    @Test
    fun incrementResetAddAndDelete() {
        val viewModel = QuranViewModel(app)
        waitUntil { viewModel.tasbihCounters.value.size == 5 }
        // Quick taps, before the table's new count comes back
        repeat(3) { viewModel.incrementTasbih("subhanallah") }
        waitUntil { viewModel.count("subhanallah") == 3 }
        viewModel.resetTasbih("subhanallah")
        waitUntil { viewModel.count("subhanallah") == 0 }

        viewModel.addNewTasbih("سبحان الله وبحمده", "Слава и хвала на Аллах", "SubhanAllahi wa bihamdihi", 100)
        // A new counter gets a key starting with custom_ and becomes the selected one.
        waitUntil { viewModel.selectedTasbihKey.value.startsWith("custom_") && viewModel.tasbihCounters.value.size == 6 }
        val added = viewModel.tasbihCounters.value.single { it.key == viewModel.selectedTasbihKey.value }
        assertEquals(listOf("Слава и хвала на Аллах", "100"), listOf(added.BulgarianText, added.target.toString()))

        viewModel.deleteTasbih(added.key)
        waitUntil { viewModel.tasbihCounters.value.size == 5 }
        // Deleting the selected counter moves the selection to the first counter in the list.
        assertEquals(viewModel.tasbihCounters.value.first().key, viewModel.selectedTasbihKey.value)
    }
}
