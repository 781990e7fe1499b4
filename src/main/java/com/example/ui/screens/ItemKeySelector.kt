package com.example.ui.screens

/**
 * Wrapper за извличане на ключ от текущия списък.
 */
private class ItemKeySelector(
    private val keySelector: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must lie within items, otherwise the list lookup throws IndexOutOfBoundsException.
        return keySelector(items[index])
    }
}
