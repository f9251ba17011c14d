@file:JvmName("PaletteItemActionGroupKt")

package com.telsaria.ampjpb.enp

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.ui.JBColor

/**
 * JBColor.GRAY as hex with alpha masked off. Leading zeros are not padded, so 0x0a0b0c gives
 * "a0b0c".
 */
private val htmlGrayColor = (JBColor.GRAY.rgb and 0xffffff).toString(16)

/**
 * Returns the plain caption when grayText is null or empty; otherwise wraps it in HTML with
 * grayText in gray.
 */
internal fun Item.calculateCaption(): String {
    val caption = caption
    val grayText = grayText
    return if (grayText.isNullOrEmpty()) {
        caption
    } else {
        "<html>$caption<span color='$htmlGrayColor'>$grayText</span></html>"
    }
}
