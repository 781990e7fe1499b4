package com.example.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Manager class to coordinate smartphone's accelerometer and magnetometer
 * to compute immediate 360-degree compass angles and derive Qibla's bearing.
 */
class QiblaSensorManager(context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    // Current compass heading and Qibla readings
    private val _sensorData = MutableStateFlow(QiblaSensorData())
    /**
     * Read-only view; only this class publishes new snapshots.
     */
    val sensorData: StateFlow<QiblaSensorData> = _sensorData

    // Selected location lat/lon (defaults to Sofia, Bulgaria)
    private var currentLatitude: Double = 42.6977
    private var currentLongitude: Double = 23.3219

    // Constant Kaaba coordinates in Mecca, Saudi Arabia
    private val kaabaLatitude = 21.422487
    private val kaabaLongitude = 39.826206

    // Latest raw sensor readings
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    private var hasGravity = false
    private var hasGeomagnetic = false

    // Smoothing parameter (0.0 to 1.0, smaller means smoother/slower settling)
    private val alpha = 0.15f

    val isSensorAvailable: Boolean
        get() = accelerometer != null && magnetometer != null

    init {
        // Sets the bearing before any sensor event arrives, so the first heading update already
        // has a target.
        updateQiblaBearing()
    }

    /**
     * Sets the user location and recomputes the Qibla bearing
     */
    fun setLocation(latitude: Double, longitude: Double) {
        currentLatitude = latitude
        currentLongitude = longitude
        updateQiblaBearing()
    }

    /**
     * Start listen updates for real-time device heading changes
     */
    fun startListening() {
        // A missing sensor is skipped silently; isSensorAvailable reports whether both exist.
        accelerometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
        magnetometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Stops compass updates and resets the sensor reading flags
     */
    fun stopListening() {
        sensorManager.unregisterListener(this)
        // After a restart, no heading is computed until both sensors deliver fresh values, so
        // stale readings are never mixed in.
        hasGravity = false
        hasGeomagnetic = false
    }

    /**
     * Compute exact Qibla Bearing from current Latitude/Longitude to Makkah (Kaaba)
     * using the Spherical Azimuth bearing formula:
     * Bearing = atan2(sin(L2 - L1), cos(lat1) * tan(lat2) - sin(lat1) * cos(L2 - L1))
     */
    private fun updateQiblaBearing() {
        val qiblaBearing = calculateQiblaBearing(currentLatitude, currentLongitude)
        
        // When we change the qibla bearing, we maintain current device heading
        val deviceHeading = _sensorData.value.deviceHeading
        // Both inputs lie in 0 to 360, so one added 360 is enough to avoid a negative remainder.
        val relativeAngle = (qiblaBearing - deviceHeading + 360) % 360
        
        _sensorData.value = QiblaSensorData(
            deviceHeading = deviceHeading,
            qiblaBearing = qiblaBearing.toFloat(),
            relativeAngle = relativeAngle.toFloat()
        )
    }

    private fun calculateQiblaBearing(lat: Double, lng: Double): Double {
        val kLatRad = Math.toRadians(kaabaLatitude)
        val kLngRad = Math.toRadians(kaabaLongitude)
        val uLatRad = Math.toRadians(lat)
        val uLngRad = Math.toRadians(lng)

        val deltaLng = kLngRad - uLngRad

        val y = sin(deltaLng)
        // When the user stands at the Kaaba, y and x are both 0 and atan2 returns 0, so the
        // bearing is 0.
        val x = cos(uLatRad) * tan(kLatRad) - sin(uLatRad) * cos(deltaLng)

        val bearingRad = atan2(y, x)
        val bearingDeg = Math.toDegrees(bearingRad)

        // atan2 yields -180 to 180 degrees; -30 becomes 330.
        return (bearingDeg + 360.0) % 360.0
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.values == null) return

        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // The copy is bounded by the array size, so a longer values array never overflows it.
            val count = minOf(event.values.size, gravity.size)
            System.arraycopy(event.values, 0, gravity, 0, count)
            hasGravity = true
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            val count = minOf(event.values.size, geomagnetic.size)
            System.arraycopy(event.values, 0, geomagnetic, 0, count)
            hasGeomagnetic = true
        }

        // Calculate Rotation
        if (hasGravity && hasGeomagnetic) {
            val R = FloatArray(9)
            val I = FloatArray(9)
            // When no matrix can be built, nothing is published and the last state stays.
            if (SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(R, orientation)
                
                // orientation[0] is azimuth in radians (-PI to +PI)
                // Rotate 0 to 2PI, 360 to 0 degree logic
                val azimuthRad = orientation[0]
                var azimuthDeg = Math.toDegrees(azimuthRad.toDouble()).toFloat()
                // Maps -180 to 180 onto 0 to 360; -90 becomes 270.
                azimuthDeg = (azimuthDeg + 360) % 360

                // Smooth device heading manually for compass fluidity
                val currentHeading = _sensorData.value.deviceHeading
                // With alpha 0.15, heading 100 and reading 120 give 103.
                var smoothedHeading = lerp(currentHeading, azimuthDeg, alpha)
                // Lerp across north would sweep the long way, e.g. 350 to 10 gives 299, so snap to
                // the reading.
                if (abs(azimuthDeg - currentHeading) > 180) {
                    // Round turnover handle
                    smoothedHeading = azimuthDeg
                }

                // The relative angle needed to rotate icon
                val qiblaBearing = _sensorData.value.qiblaBearing
                // Adding 360 keeps the result non-negative: bearing 130, heading 350 gives (130 -
                // 350 + 360) % 360 = 140.
                val relativeAngle = (qiblaBearing - smoothedHeading + 360) % 360

                _sensorData.value = QiblaSensorData(
                    deviceHeading = smoothedHeading,
                    qiblaBearing = qiblaBearing,
                    relativeAngle = relativeAngle
                )
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // No action needed
    }

    // Linear interpolation for smoothing sensor degrees reading
    private fun lerp(a: Float, b: Float, t: Float): Float {
        return a + t * (b - a)
    }

    companion object {
        // Preset city locations for quick selection
        val bulgarianCities = listOf(
            CityCoordinate("София (Sofia)", 42.6977, 23.3219),
            CityCoordinate("Пловдив (Plovdiv)", 42.1354, 24.7453),
            CityCoordinate("Варна (Varna)", 43.2141, 27.9147),
            CityCoordinate("Бургас (Burgas)", 42.5048, 27.4626),
            CityCoordinate("Русе (Ruse)", 43.8489, 25.9549),
            CityCoordinate("Стара Загора (Stara Zagora)", 42.4258, 25.6345),
            CityCoordinate("Плевен (Pleven)", 43.4140, 24.6074),
            CityCoordinate("Благоевград (Blagoevgrad)", 42.0206, 23.0943),
            CityCoordinate("Шумен (Shumen)", 43.2712, 26.9361),
            CityCoordinate("Кърджали (Kardzhali)", 41.6424, 25.3719),
            // Global references comparison
            CityCoordinate("Мадина / Мека (Медийна)", 24.4686, 39.6142)
        )
    }
}
