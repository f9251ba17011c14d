// Stand-in for the IntelliJ Platform's size helpers of com.intellij.ui.util: widths and heights of a component's sizes.
@file:JvmName("SizesKt")

package com.intellij.ui.util

import java.awt.Component
import java.awt.Dimension

var Component.preferredWidth: Int
    @JvmName("preferredWidthOf") get() = preferredSize.width
    @JvmName("setPreferredWidthOf") set(value) { preferredSize = Dimension(value, preferredSize.height) }

var Component.preferredHeight: Int
    @JvmName("preferredHeightOf") get() = preferredSize.height
    @JvmName("setPreferredHeightOf") set(value) { preferredSize = Dimension(preferredSize.width, value) }

var Component.minimumWidth: Int
    get() = minimumSize.width
    set(value) { minimumSize = Dimension(value, minimumSize.height) }

var Component.minimumHeight: Int
    get() = minimumSize.height
    set(value) { minimumSize = Dimension(minimumSize.width, value) }

fun Component.getPreferredWidth(): Int = preferredSize.width

fun Component.getPreferredHeight(): Int = preferredSize.height
