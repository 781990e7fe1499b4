/*
 * Checks the Qibla bearing for each city, the smoothing of the compass heading, and how sensor
 * listeners are registered and released. Headings are faked by sending accelerometer and magnetic
 * readings to Robolectric's sensor manager. Tests that need the screen launch MainActivity
 * themselves, which is why the compose rule is empty and the scenario is nullable.
 */
package com.example

import android.hardware.Sensor
import android.content.Context
import android.hardware.SensorManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.sensor.QiblaSensorManager
import com.example.ui.QuranViewModel
import kotlin.math.cos
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QiblaTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
        forgetDatabase()
    }

    /**
     * The listeners currently registered with the shadowed system sensor manager, read fresh on
     * every access.
     */
    private val listeners get() = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.SENSOR_SERVICE) as SensorManager).listeners

    /** A flat device whose top points [azimuth] degrees east of magnetic north. */
    private fun face(azimuth: Double) {
        val rad = Math.toRadians(azimuth)
        // Gravity along z only means the device lies flat.
        sendReading(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        // The horizontal field points along the device's top at azimuth 0, giving (0, 20), and
        // along −x at 90°, giving (−20, 0). The vertical part stays −40.
        sendReading(Sensor.TYPE_MAGNETIC_FIELD, (-20 * sin(rad)).toFloat(), (20 * cos(rad)).toFloat(), -40f)
    }

    private fun openQiblaTab() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(QuranAppTab.QIBLA.label).performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithText("Посока към Кибла").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun bearingFollowsTheChosenCity() {
        val viewModel = QuranViewModel(ApplicationProvider.getApplicationContext())
        // The bearing for the default city before any choice; selecting Varna moves it to 151.74°.
        assertEquals(141.86, viewModel.qiblaSensorData.value.qiblaBearing.toDouble(), 0.01)
        viewModel.selectCompassCity(QiblaSensorManager.bulgarianCities.first { it.name.startsWith("Варна") })
        assertEquals(151.74, viewModel.qiblaSensorData.value.qiblaBearing.toDouble(), 0.01)
    }

    @Test
    fun headingIsSmoothedAndSnapsAcrossNorth() {
        addCompassSensors()
        val viewModel = QuranViewModel(ApplicationProvider.getApplicationContext())
        viewModel.registerCompassSensors()
        face(100.0)
        val smoothed = viewModel.qiblaSensorData.value
        // The first reading at 100° moves the heading only to 15°, which matches going 15% of the
        // way from 0.
        assertEquals(15f, smoothed.deviceHeading, 0.1f)
        assertEquals(smoothed.qiblaBearing - 15f, smoothed.relativeAngle, 0.1f)
        // Going from 15° to 350° the short way crosses north, and the heading takes the new value
        // at once instead of easing toward it.
        face(350.0)
        assertEquals(350f, viewModel.qiblaSensorData.value.deviceHeading, 0.1f)
        face(10.0)
        assertEquals(10f, viewModel.qiblaSensorData.value.deviceHeading, 0.1f)
        // After the snap to 10°, the angle left to turn is 141.86 − 10 = 131.86°.
        assertEquals(131.86f, viewModel.qiblaSensorData.value.relativeAngle, 0.1f)
    }

    @Test
    fun withoutSensorsTheScreenSaysSoAndStillShowsTheBearing() {
        openQiblaTab()
        compose.onNodeWithText("Устройството няма компас. Посоката към Кибла е дадена спрямо севера.").assertExists()
        // With no compass the bearing is still shown, rounded to one decimal: 141.86 becomes
        // 141.9.
        compose.onNodeWithText("Кибла: 141.9°").assertExists()
    }

    @Test
    fun sensorsAreHeldOnlyWhileTheTabShows() {
        addCompassSensors()
        openQiblaTab()
        assertTrue(listeners.isNotEmpty())
        // Leaving the tab must unregister every listener.
        compose.onNodeWithText(QuranAppTab.TASBIH.label).performClick()
        compose.waitForIdle()
        assertTrue(listeners.isEmpty())
    }
}
