/*
 * Lists the four app tabs as plain enum constants.
 */
package com.example

enum class QuranAppTab {
    HOME, QURAN, QIBLA, TASBIH
}
