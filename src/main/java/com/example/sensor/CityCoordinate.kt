/*
 * Immutable named map point, with latitude and longitude given in degrees.
 */
package com.example.sensor

data class CityCoordinate(
    val name: String,
    val latitude: Double,
    val longitude: Double
)
