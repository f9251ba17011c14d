@file:JvmName("UrlBrowseTextFieldKt")

package com.telsaria.ampsbb.ui

import com.intellij.ui.dsl.builder.Cell

/**
 * Lets a UI DSL cell set the field's placeholder and keep chaining.
 */
fun Cell<UrlBrowseTextField>.withEmptyText(text: String): Cell<UrlBrowseTextField> {
    component.withEmptyText(text)

    return this
}
