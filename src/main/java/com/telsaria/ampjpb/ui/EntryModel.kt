/*
 * Wraps an optional item for display; toString returns presentableText, and secondary text
 * defaults to empty.
 */
package com.telsaria.ampjpb.ui

abstract class EntryModel<T>(private val myItem: T?) {
    open val item: T?
        get() = myItem

    abstract val presentableText: String

    open fun getSecondaryText(): String {
        return ""
    }

    override fun toString(): String {
        return presentableText
    }
}
