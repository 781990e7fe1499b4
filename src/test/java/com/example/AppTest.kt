/*
 * Drives the whole app through MainActivity under Robolectric. It clicks tabs, texts and icons by
 * their visible text or content description, then waits for the results to appear. Each test
 * starts on the home screen, whose search field shows first, and forgetDatabase is called after
 * every test.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun close() = forgetDatabase()

    /**
     * Polls for up to five seconds until at least one node shows the text, either whole or, when
     * substring is set, as a part.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun eachTabOpensItsScreen() {
        compose.onNodeWithText("Търсене в стиховете").assertIsDisplayed()
        compose.onNodeWithText(QuranAppTab.QURAN.label).performClick()
        waitForText("Ал-Фатиха (Al-Fatihah)")
        compose.onNodeWithText(QuranAppTab.QIBLA.label).performClick()
        waitForText("Посока към Кибла")
        compose.onNodeWithText(QuranAppTab.TASBIH.label).performClick()
        waitForText("0 / 33")
        // Clicking the count text lands on the circle around it, so the count goes from 0 to 1.
        compose.onNodeWithText("0 / 33").performClick()
        waitForText("1 / 33")
        compose.onNodeWithText(QuranAppTab.HOME.label).performClick()
        waitForText("Търсене в стиховете")
    }

    @Test
    fun readSurahBookmarkAVerseAndReopenItFromHome() {
        compose.onNodeWithText(QuranAppTab.QURAN.label).performClick()
        // Scrolls to the last surah and back, so the full list has been shown before its first
        // entry is tapped.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Ан-Нас (An-Nas)"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Ал-Фатиха (Al-Fatihah)"))
        compose.onNodeWithText("Ал-Фатиха (Al-Fatihah)").performClick()
        waitForText("Хвала на Аллах, Господаря на световете,")
        // Index 1 takes the second toggle on the page, which is verse 2's because verse 1's comes
        // first. Home then lists the bookmark as verse 2 of Al-Fatiha.
        compose.onAllNodesWithContentDescription("Добави в любими")[1].performClick()
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.onNodeWithText(QuranAppTab.HOME.label).performClick()
        waitForText("Ал-Фатиха, стих 2")
        waitForText("Продължи четенето")
        // Tapping the bookmark entry on home reopens the reader at that surah.
        compose.onNodeWithText("Ал-Фатиха, стих 2").performClick()
        waitForText("Хвала на Аллах, Господаря на световете,")
        // A second tap on verse 2's toggle removes its bookmark
        compose.onNode(hasContentDescription("Добави в любими") and hasAnySibling(hasText("1:2"))).performClick()
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.onNodeWithText(QuranAppTab.HOME.label).performClick()
        waitForText("Още няма любими стихове.")
    }

    @Test
    fun searchFindsAVerseAndOpensIt() {
        // One letter searches nothing, though many verses hold it
        compose.onNodeWithText("Търсене в стиховете").performTextInput("п")
        // Gives the one-letter query time to settle before the empty-result message is checked.
        Thread.sleep(300)
        compose.onNodeWithText("Няма намерени стихове.").assertExists()
        // Appended to the first letter, this makes a word found in verse 5 of Al-Fatiha, whose
        // result entry is labeled "Ал-Фатиха 1:5".
        compose.onNodeWithText("Търсене в стиховете").performTextInput("омощ")
        waitForText("Ал-Фатиха 1:5")
        compose.onNodeWithText("Ал-Фатиха 1:5").performClick()
        waitForText("Само на Теб служим и само от Теб искаме помощ.")
    }
}
