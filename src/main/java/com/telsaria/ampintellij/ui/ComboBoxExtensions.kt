/*
 * Typed helpers for Swing combo boxes: reading all items, getting and setting the selection with a
 * type, and adding several items at once.
 */
package com.telsaria.ampintellij.ui

import javax.swing.JComboBox

/**
 * All items of the combo box, in order.
 */
val <T> JComboBox<T>.items: List<T>
    get() = (0 until itemCount).map { getItemAt(it) }

/**
 * The selected item cast to the type the caller expects; null when nothing is selected.
 */
@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<*>.getSelectedItemTyped(): T? = selectedItem as T?

fun <T> JComboBox<T>.setSelectedItemTyped(item: T?) {
    // Swing ignores an item that is not in the list unless the combo box is editable. Null clears
    // the selection.
    selectedItem = item
}

/** Appends the items, in order. */
fun <T> JComboBox<T>.addItems(items: Iterable<T>) {
    items.forEach { addItem(it) }
}
