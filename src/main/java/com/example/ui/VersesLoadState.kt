/*
 * Models each stage of loading verses: idle, loading, success with an AyahEntity list, or an error
 * message.
 */
package com.example.ui

import com.example.data.AyahEntity

sealed interface VersesLoadState {
    object Idle : VersesLoadState
    object Loading : VersesLoadState
    data class Success(val ayahs: List<AyahEntity>) : VersesLoadState
    data class Error(val message: String) : VersesLoadState
}
