@file:JvmName("CrudRestControllerDialogKt")

package com.telsaria.ampsbb.frontend.adminui.controller

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

/**
 * With a null mainText only grayText is drawn, with no leading space. Without grayText a trailing
 * space remains.
 */
internal fun ColoredListCellRenderer<*>.renderItem(item: SimpleRenderableItem) {
    icon = item.icon
    val mainText = item.mainText
    if (mainText != null) {
        append(mainText, item.mainTextAttributes)
        append(" ")
    }
    item.grayText?.let {
        append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
}
