/*
 * A combo box of EntryModel items in which Separator entries show as captioned divider lines that
 * can't be selected. The constructor installs a model that ignores any attempt to select a
 * Separator. It also installs a renderer that draws Separators with one shared SeparatorWithText
 * and draws other entries as their presentable text plus grey secondary text. The Swing popup is
 * turned off.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SeparatorWithText
import com.intellij.ui.SimpleTextAttributes
import java.awt.Component
import javax.swing.DefaultComboBoxModel
import javax.swing.JList

abstract class ComboBoxWithSeparators<T> : ComboBox<EntryModel<T>>() {

    init {
        model = MyComboBoxModel()
        renderer = MyListCellRenderer()
        setSwingPopup(false)
    }

    /**
     * Passes null to EntryModel; its caption lives in text and is returned as presentableText,
     * while toString gives an empty string.
     */
    inner class Separator(val text: String) : EntryModel<T>(null) {

        override val presentableText: String
            get() {
                return text
            }

        override fun toString(): String {
            return ""
        }
    }

    private inner class MyComboBoxModel<T> : DefaultComboBoxModel<EntryModel<T>>() {
        /**
         * Selecting a Separator is dropped silently, so the previous selection stays in place.
         */
        override fun setSelectedItem(anObject: Any?) {
            if (anObject !is ComboBoxWithSeparators<*>.Separator) {
                super.setSelectedItem(anObject)
            }
        }
    }

    open inner class MyListCellRenderer : ColoredListCellRenderer<EntryModel<T>>() {
        private val separator = SeparatorWithText()

        override fun getListCellRendererComponent(list: JList<out EntryModel<T>>?, value: EntryModel<T>?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
            // The same SeparatorWithText is returned for every separator row, with only its
            // caption changed before each paint.
            return if (value is Separator) {
                separator.caption = value.text
                separator
            } else {
                super.getListCellRendererComponent(list, value, index, selected, hasFocus)
            }
        }

        override fun customizeCellRenderer(list: JList<out EntryModel<T>>, value: EntryModel<T>?, index: Int, selected: Boolean, hasFocus: Boolean) {
            if (value != null) {
                append(value.presentableText)
                // Secondary text is added after a space and drawn grey. Entry "v1" with secondary
                // "main" shows "v1 main", while an empty secondary adds nothing.
                value.getSecondaryText().takeIf { it.isNotEmpty() }?.let { append(" $it", SimpleTextAttributes.GRAY_ATTRIBUTES) }
            }
        }
    }
}
