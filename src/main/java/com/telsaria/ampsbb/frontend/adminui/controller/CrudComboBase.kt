/*
 * A combo box base that mirrors an observable list property into its items and reselects the
 * observable selection. It fills once at construction, then again after every change to the list.
 * Subclasses provide the text that speed search matches, and installSpeedSearch must be called
 * separately.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampsbb.ui.xcombo.ComboBoxWithToolbar
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ComboboxSpeedSearch

abstract class CrudComboBase<T>(
    private val itemsProp: ObservableMutableProperty<List<T>>,
    private val selectionProp: ObservableMutableProperty<out T?>,
) : ComboBoxWithToolbar<T>() {
    protected abstract fun getTextForSpeedSearch(item: T?): String?

    init {
        // Toolbar setup runs before the first fill of items.
        init()
        updateComboBoxModel()
        // Each list change rebuilds the model and reapplies the current selection from
        // selectionProp.
        itemsProp.afterChange { newItems ->
            updateComboBoxModel(newItems)
        }
    }

    private fun updateComboBoxModel(newItems: List<T> = itemsProp.get()) {
        setItems(this@CrudComboBase, newItems)
        item = selectionProp.get()
    }

    fun installSpeedSearch() {
        ComboboxSpeedSearch.installSpeedSearch(this) { getTextForSpeedSearch(it) }
    }

    private fun setItems(comboBox: ComboBox<T>, items: List<T>) {
        // A full clear and re-add keeps the items exactly in the list's order.
        comboBox.removeAllItems()

        items.forEach {
            comboBox.addItem(it)
        }
    }
}
