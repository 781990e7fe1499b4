package com.example.sensor

/**
 * One immutable snapshot; every field is zero until the first computation.
 */
data class QiblaSensorData(
    val deviceHeading: Float = 0f,           // Current degree device heading (0 to 360)
    val qiblaBearing: Float = 0f,            // Target Qibla angle bearing from North (0 to 360)
    val relativeAngle: Float = 0f            // Rotation angle for Kaaba icon (Qibla - Heading)
)
