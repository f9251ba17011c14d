package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.text.nullize
import kotlin.reflect.KMutableProperty0

/**
 * Binds a string set to the items field as comma-joined text; on write, entries are trimmed and
 * blanks dropped.
 */
internal fun Cell<ItemsTextField>.bindStringItemsSet(property: KMutableProperty0<Set<String>>): Cell<ItemsTextField> {
    bindText(getter = { property.get().joinToString(", ") }, setter = { property.set(it.toNotBlankSet()) })
    return this
}

internal fun <T : JBTextField> Cell<T>.bindStringSet(property: KMutableProperty0<Set<String>>): Cell<T> {
    bindText(getter = { property.get().joinToString(", ") }, setter = { property.set(it.toNotBlankSet()) })
    return this
}

/**
 * Example: " a, ,b,a" becomes {"a", "b"}; an empty string yields an empty set.
 */
private fun String.toNotBlankSet(): Set<String> {
    return this.split(",").mapNotNull { val trim = it.trim(); return@mapNotNull trim.nullize() }.toSet()
}

/**
 * Unlike the other set bindings, blank parts are kept, so "" stores a set holding one empty
 * string.
 */
internal fun Cell<UrlBrowseTextField>.bindUrls(property: KMutableProperty0<Set<String>>): Cell<UrlBrowseTextField> {
    bindText(
            getter = { property.get().joinToString(", ") },
            setter = { property.set(it.split(",").map { it.trim() }.toSet()) })
    return this
}

internal fun <T : ComboBox<SignatureAlgorithm>> Cell<T>.bindSignatureAlgorithm(property: KMutableProperty0<SignatureAlgorithm>): Cell<T> {
    bindItem(property)
    return this
}

/**
 * A negative stored value shows as an empty field; -1 stands for no value.
 */
internal fun <T : JBTextField> Cell<T>.bindIntValue(property: KMutableProperty0<Int>): Cell<T> {
    bindText(
            getter = { if (property.get() >= 0) property.get().toString() else "" },
            setter = {
                if (it.isNotEmpty()) {
                    try {
                        property.set(it.toInt())
                    } catch (nfe: NumberFormatException) {
                        property.set(-1)
                    }
                } else {
                    property.set(-1)
                }
                if (property.get() < 0) {
                    component.text = ""
                    property.set(-1)
                }
            })

    return this
}
