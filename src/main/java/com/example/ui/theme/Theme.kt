/*
 * Builds a Material 3 color scheme and provides it, with the shared Typography, to a Compose
 * content tree. MyApplicationTheme chooses between wallpaper-based dynamic schemes and two fixed
 * palettes made from the Color.kt constants, using the darkTheme and dynamicColor flags and the
 * device API level. Screens wrapped in it read their colors from MaterialTheme.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * The on-colors are BackgroundJadeDark and BackgroundBeigeLight, so text contrasts with the
 * opposite palette's background.
 */
private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = PrimaryGreenDark,
    onPrimary = BackgroundJadeDark,
    secondary = SecondaryGoldDark,
    onSecondary = BackgroundBeigeLight,
    tertiary = AccentMintDark,
    background = BackgroundJadeDark,
    onBackground = BackgroundBeigeLight,
    surface = SurfaceJadeDark,
    onSurface = BackgroundBeigeLight,
    surfaceVariant = SurfaceContainerDark,
    onSurfaceVariant = Color(0xFFBFC9BA),
    outline = AccentMintDark,
    outlineVariant = Color(0xFF424A3D)
)

/**
 * Light counterpart of DarkColorScheme; roles not set here keep lightColorScheme's defaults.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = PrimaryGreenLight,
    onPrimary = Color.White,
    secondary = SecondaryGoldLight,
    onSecondary = Color(0xFF052109),
    tertiary = AccentMintLight,
    background = BackgroundBeigeLight,
    onBackground = Color(0xFF191C19),
    surface = SurfaceLinenLight,
    onSurface = Color(0xFF191C19),
    surfaceVariant = CleanMinimalistCardBg,
    onSurfaceVariant = Color(0xFF424940),
    outline = Color(0xFFDDE4D7),
    outlineVariant = Color(0xFFE1E3DA)
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Branches are checked in order, so dynamic color takes priority only when it is requested and
    // the device runs Android 12 (S) or later; on older devices the flag is ignored.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        // With dynamicColor left at its false default, the result depends only on darkTheme, which
        // follows the system setting unless the caller passes a value.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
