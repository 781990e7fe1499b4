package com.example.ui.screens

/**
 * Wrapper за извличане на тип съдържание от текущия списък.
 */
private class ItemContentTypeSelector(
    private val contentTypeSelector: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items makes the list lookup throw IndexOutOfBoundsException.
        return contentTypeSelector(items[index])
    }
}
