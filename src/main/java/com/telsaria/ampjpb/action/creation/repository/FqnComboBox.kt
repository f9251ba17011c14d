/*
 * A Swing combo box of fully qualified class names that shows each name as its simple class name
 * followed by its package in gray. IntelliJ speed search is installed, and Swing's key selection
 * is turned off. setItems replaces the contents and leaves nothing selected, so a caller that
 * wants a default calls selectFirst afterwards.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleTextAttributes
import javax.swing.ComboBoxModel
import javax.swing.JComboBox
import javax.swing.JList

class FqnComboBox : JComboBox<String>() {

    init {
        renderer = RepositoryRender()
        // Returning -1 turns off Swing's jump to the first item starting with the typed letter, so
        // typing is left to speed search.
        keySelectionManager = object : JComboBox.KeySelectionManager {
            override fun selectionForKey(aKey: Char, aModel: ComboBoxModel<*>?): Int {
                return -1
            }
        }
        ComboboxSpeedSearch.installOn(this)
    }

    fun setItems(fqns: Collection<String?>) {
        removeAllItems()
        fqns.forEach { addItem(it) }
        // Cleared after the items are added, so a refill never leaves an item selected.
        selectedItem = null
    }

    fun selectFirst() {
        if (model.size > 0) selectedIndex = 0
    }

    operator fun contains(item: String): Boolean {
        for (i in 0..model.size) {
            if (model.getElementAt(i) == item) {
                return true
            }
        }
        return false
    }

    class RepositoryRender : ColoredListCellRenderer<String>() {

        override fun customizeCellRenderer(
            list: JList<out String>,
            value: String?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (value == null) return
            // A name such as a.b.Foo is shown as Foo followed by a.b in gray.
            append(ClassUtil.extractClassName(value))
            append(" " + ClassUtil.extractPackageName(value), SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
    }


}
