/*
 * Shows one radio button per constant of an enum in a horizontal panel. All buttons share one
 * ButtonGroup, so at most one is selected. Each button reports its own selection to
 * itemSelectedListener. bindSelected links the group with an observable property in both
 * directions.
 */
package com.telsaria.ampjpb.ui

import com.intellij.ui.components.JBRadioButton

import java.awt.event.ItemEvent
import java.util.EnumSet

import javax.swing.ButtonGroup
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.dsl.builder.Cell

open class EnumRadioButtonGroup<T : Enum<T>>(val enumClass: Class<T>) : HorizontalLayoutPanel() {
    /**
     * Returns the constant of the first selected button, or null when none is selected. Setting
     * null or an unmapped value changes nothing.
     */
    var selectedValue: T?
        get() = componentsToEntries.entries.firstOrNull { (_: T, component: com.intellij.ui.components.JBRadioButton) -> component.isSelected() }?.key
        set (value) {
            componentsToEntries[value]?.isSelected = true
        }
    /**
     * Keys follow enum declaration order. renderItem is called here during construction, before
     * any subclass property is initialized.
     */
    var componentsToEntries = getItemsMap(EnumSet.allOf(enumClass))
    var itemSelectedListener: (item: T) -> Unit = {}

    init {
        val group = ButtonGroup()
        for (button in componentsToEntries.values) {
            addButton(button, group)
        }
    }

    private fun getItemsMap(items: Collection<T>): Map<T, JBRadioButton> {
        return items.associateWith { entry ->
            JBRadioButton(renderItem(entry)).apply {
                // itemSelectedListener is read when the event fires, so reassigning it later still
                // takes effect.
                addItemListener { if (it.stateChange == ItemEvent.SELECTED) itemSelectedListener(entry) }
            }
        }
    }

    protected open fun renderItem(item: T?): String {
        return item?.toString() ?: ""
    }

    private fun addButton(b: JBRadioButton, group: ButtonGroup) {
        group.add(b)
        this.add(b)
    }

    /**
     * Passes the enabled state down to each button.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        componentsToEntries.values.forEach { it.isEnabled = enabled }
    }
}

/**
 * Selects the property's current value first, then follows its later changes, and writes user
 * selections back to it.
 */
fun <T: Enum<T>> Cell<EnumRadioButtonGroup<T>>.bindSelected(property: ObservableMutableProperty<T>): Cell<EnumRadioButtonGroup<T>> {
    applyToComponent {
        selectedValue = property.get()
        property.afterChange { selectedValue = it }
        itemSelectedListener = { property.set(it) }
    }
    return this
}
