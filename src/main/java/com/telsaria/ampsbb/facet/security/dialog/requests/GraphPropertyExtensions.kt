/*
 * Extension helpers for the dialog's observable properties: reading string values with blank
 * fallbacks, building validation messages, and tying panel visibility to a boolean property.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.builder.Panel

fun GraphProperty<String>.getOrDefault(default: String): String = get().ifBlank { default }

fun GraphProperty<String>.isBlank(): Boolean = get().isBlank()

/**
 * Returns an empty string when the value has text, otherwise a localized message naming the field.
 */
fun GraphProperty<String>.validateIfBlank(name: String): String = if (isBlank()) SpringBundle.message("field.must.not.be.empty", name) else ""

fun <T> GraphProperty<T>.getIf(predicate: (T) -> Boolean): T? {
    get().let {
        return if (predicate(it)) it else null
    }
}

/**
 * Visibility is set once from the current value, then follows every later change of the property.
 */
fun Panel.visibleIf(property: ObservableProperty<Boolean>) {
    visible(property.get())
    property.afterChange { visible(it) }
}
