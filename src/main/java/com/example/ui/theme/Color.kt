/*
 * Defines the fixed light and dark palette colors that Theme.kt assembles into Material color
 * schemes.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each literal is packed ARGB with a 0xFF alpha byte, so every color here is fully opaque.
 */
val PrimaryGreenLight = Color(0xFF3A6931)
val SecondaryGoldLight = Color(0xFFC5A35E)
val AccentMintLight = Color(0xFFD7E8CD)
val BackgroundBeigeLight = Color(0xFFFBFDF8)
val SurfaceLinenLight = Color(0xFFFFFFFF)

val CleanMinimalistCardBg = Color(0xFFF0F3E8)

val PrimaryGreenDark = Color(0xFF8DC080)
val SecondaryGoldDark = Color(0xFFD6BE86)
val AccentMintDark = Color(0xFF354431)
val BackgroundJadeDark = Color(0xFF141A13)
val SurfaceJadeDark = Color(0xFF1D241C)
val SurfaceContainerDark = Color(0xFF263025)
