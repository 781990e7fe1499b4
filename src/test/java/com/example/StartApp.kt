/*
 * Only the device and compose rules are chained, with device first. The stub server, compass
 * sensors and media info provider are therefore ready before MainActivity launches, and the stub
 * closes only after the activity is gone. Screenshots are taken from the window's decor view once
 * compose is idle, so they show what the preceding waits confirmed.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The app's start on this machine: Robolectric is the host and the device. It starts the stub
 * server, gives the device its compass sensors and the media player its media, launches
 * MainActivity, visits each tab as a user would and writes a PNG of each screen to target/screens.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    /**
     * Not annotated as a rule itself; it runs only through the chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var stub: StubServer

    private val device = object : ExternalResource() {
        override fun before() {
            stub = StubServer()
            addCompassSensors()
            // Every media source lasts 180,000 ms, which the reader shows as 0:00 / 3:00.
            ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(180_000, 0) }
        }

        // Runs after the compose rule has closed the activity.
        override fun after() = stub.close()
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(device).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun screenshot(name: String) {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        // Sized to the decor view, at the 400 by 800 dp screen set in Config.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument of 100 does not change the image.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.absolutePath}")
    }

    @Test
    fun start() {
        waitForText("Търсене в стиховете")
        screenshot("1-home")
        compose.onNodeWithText(QuranAppTab.QURAN.label).performClick()
        waitForText("Ал-Фатиха (Al-Fatihah)")
        screenshot("2-quran")
        compose.onNodeWithText("Ал-Фатиха (Al-Fatihah)").performClick()
        waitForText("В името на Аллах, Всемилостивия, Милосърдния.")
        compose.onNodeWithContentDescription("Слушай").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("0:00 / 3:00").fetchSemanticsNodes().isNotEmpty() }
        screenshot("2-quran-reader")
        compose.onNodeWithText(QuranAppTab.QIBLA.label).performClick()
        waitForText("Посока към Кибла")
        // Twenty readings let the smoothed heading settle near its target before the screenshot.
        // In QiblaTest's face formula, where x = −20 sin θ and y = 20 cos θ, the field (20, 0)
        // corresponds to 270°.
        repeat(20) {
            sendReading(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
            sendReading(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f)
        }
        screenshot("3-qibla")
        compose.onNodeWithText(QuranAppTab.TASBIH.label).performClick()
        // Waits for a chip label from the seeded counters, which shows that the tasbih screen has
        // its data.
        waitForText("SubhanAllah")
        screenshot("4-tasbih")
    }
}
