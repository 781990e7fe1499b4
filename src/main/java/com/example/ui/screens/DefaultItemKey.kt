package com.example.ui.screens

/**
 * Връща null за всеки елемент, т.е. елементите нямат собствен ключ.
 */
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * A singleton, so every use shares one instance; the item is never read.
     */
    override fun invoke(item: Any?): Any? = null
}
