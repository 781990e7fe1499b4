/*
 * Helpers for Robolectric tests: they pump the main looper until a condition holds, reset the
 * process-wide database between tests, run a Python stub server whose reported port becomes the
 * text and audio URL properties, and add fake accelerometer and magnetic sensors so readings can
 * be pushed to listeners. Call addCompassSensors before sendReading, because sendReading looks up
 * the default sensor with a non-null assertion.
 */
package com.example

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.QuranDatabase
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Runs the main looper until [condition] holds, letting Room's and the IO threads work meanwhile. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Running queued main-looper tasks before each check lets callbacks posted by background
        // work be seen without extra sleeping.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // This check comes after the condition, so a condition met on the final pass still
        // returns; otherwise a timeout throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** Robolectric gives each test new app files; the process-wide database must follow them. */
fun forgetDatabase() {
    // Closing the cached instance and then nulling the field makes the next access build a fresh
    // database against the current test's files.
    val field = QuranDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as QuranDatabase?)?.close()
    field.set(null, null)
}

/** Starts stubs/quran_stub_server.py on a free port and points the app's text and audio URLs at it. */
class StubServer(dataDir: String? = null) : AutoCloseable {
    private val process: Process
    val url: String

    init {
        val command = mutableListOf("python3", "stubs/quran_stub_server.py", "--port", "0")
        if (dataDir != null) command += listOf("--data", dataDir)
        process = ProcessBuilder(command).redirectErrorStream(true).start()
        val line = process.inputStream.bufferedReader().readLine() ?: error("stub server did not start")
        url = "http://127.0.0.1:" + line.substringAfter("listening on ").trim()
        System.setProperty("quran.api.url", url)
        System.setProperty("quran.audio.url", url)
    }

    override fun close() {
        process.destroy()
        // Waiting for exit means the server process has ended before close returns.
        process.waitFor()
    }
}

private val sensorManager: SensorManager
    get() = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.SENSOR_SERVICE) as SensorManager

/** The device's part: Robolectric's SensorManager has no compass sensors until they are added. */
fun addCompassSensors() {
    shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
    shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
}

/** Sends one reading of the sensor of [type] to the listeners registered for it. */
fun sendReading(type: Int, vararg values: Float) {
    shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensorManager.getDefaultSensor(type)!!)
            .setValues(values).setTimestamp(System.nanoTime()).build()
    )
}
