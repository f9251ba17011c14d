/*
 * Tells whether an item is hidden by a collapsed ancestor by walking the parent links up to the
 * root.
 */
package com.telsaria.ampintellij.ui.ptable

/**
 * True when a parent or a farther ancestor of this item is collapsed, so its row is not shown.
 */
fun PTableItem<*>.isInCollapsedParent(): Boolean {
    var parent = getParent()
    while (parent != null) {
        if (!parent.isExpanded()) {
            return true
        }
        parent = parent.getParent()
    }
    // An item with no parent, or with only expanded ancestors, is never hidden.
    return false
}

/**
 * Takes a JVM name of its own, since it would otherwise clash with the extension's identical JVM
 * signature.
 */
@JvmName("isInCollapsedParentOf")
fun isInCollapsedParent(item: PTableItem<*>): Boolean = item.isInCollapsedParent()
