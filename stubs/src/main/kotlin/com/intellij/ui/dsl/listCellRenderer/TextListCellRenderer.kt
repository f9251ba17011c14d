// Stand-in for the IntelliJ Platform's textListCellRenderer: a list renderer showing the text a function gives for each item.
@file:JvmName("TextListCellRendererKt")

package com.intellij.ui.dsl.listCellRenderer

import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

fun <T> textListCellRenderer(textProvider: (T) -> String?): ListCellRenderer<T> = object : SimpleListCellRenderer<T>() {
    override fun customize(list: JList<out T>, value: T, index: Int, selected: Boolean, hasFocus: Boolean) {
        text = textProvider(value) ?: ""
    }
}
