/*
 * A combo box of the module's property sources, with a trailing null entry and speed search.
 * bindItem keeps a GraphProperty and the selection in step in both directions.
 * applyIfSelectionChanged runs a callback on each new selection. createPropertySourceField puts
 * these together in a titled row.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ComboboxSpeedSearch
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import java.awt.event.ItemEvent
import java.util.concurrent.atomic.AtomicBoolean

class PropertySourceComboBox(module: Module, includeTests: Boolean) : ComboBox<PropertySource>() {

    init {
        // Only sources with a file are kept. They are sorted by the part of the file name before
        // the first dot, so "application.yml" sorts under "application".
        val sources = loadPropertySources(module, includeTests)

        for (propertySource in sources) {
            addItem(propertySource)
        }

        // The null entry comes last and lets the user pick no source.
        addItem(null)

        renderer = PropertySource.renderer
        setSwingPopup(false)
        // Speed search matches on visibleName. The null entry has no text to match.
        ComboboxSpeedSearch.installSpeedSearch(this) { item: PropertySource? ->
            item?.visibleName
        }

        // The first loaded source is preselected, or null when there are none.
        selectedItem = sources.firstOrNull()
    }

    private fun loadPropertySources(module: Module, includeTests: Boolean): List<PropertySource> {
        val propertiesManager = PropertiesManager.getInstance(module.project)
        return propertiesManager
            .loadPropertySources(module, includeTests)
            .filter { it.file != null }
            .sortedBy { it.file!!.name.split(".").firstOrNull() }
    }
}

/**
 * When the property already holds a value, the combo adopts it. Otherwise the property takes the
 * combo's current selection. After that, each side follows the other.
 */
fun Cell<PropertySourceComboBox>.bindItem(property: GraphProperty<PropertySource?>): Cell<PropertySourceComboBox> {
    return applyToComponent {
        if (property.get() != null) {
            selectedItem = property.get()
        }
        else {
            property.set(selectedItem as? PropertySource)
        }

        // The flag breaks the feedback loop. Setting selectedItem from a property change fires
        // whenItemSelected, which lockOrSkip skips while the flag is held, and the reverse works
        // the same way.
        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip {
                selectedItem = it
            }
        }

        whenItemSelected {
            mutex.lockOrSkip {
                property.set(it)
            }
        }
    }
}

fun Row.propertySourceField(module: Module, includeTests: Boolean = false): Cell<PropertySourceComboBox> =
    cell(PropertySourceComboBox(module, includeTests))

fun Panel.createPropertySourceField(
    module: Module,
    property: GraphProperty<PropertySource?>,
    includeTests: Boolean = false,
    applyOnInit: Boolean = true,
    applyAction: ((PropertySource?) -> Unit)? = null
) {
    // Read once, before the row is built. The row is hidden when the property already had a
    // source, and later changes to the property do not change that.
    val propertySource = property.get()
    row(SpringBundle.title("property.source")) {
        val componentCell = propertySourceField(module, includeTests)
            .bindItem(property)
            .align(AlignX.FILL)
        // The selection callback is attached only when applyAction is given.
        applyAction?.let {
            componentCell.applyIfSelectionChanged(applyOnInit, applyAction)
        }
    }.visible(propertySource == null)
}

fun Cell<PropertySourceComboBox>.applyIfSelectionChanged(applyOnInit: Boolean = false, action: (PropertySource?) -> Unit): Cell<PropertySourceComboBox> =
    applyToComponent {
        // With applyOnInit, the action runs at once with the current selection.
        if (applyOnInit) {
            action(getSelectedItemTyped())
        }
        addItemListener {
            // Only SELECTED events trigger the action, so each change of selection fires it once,
            // not again for the deselected item.
            if (it.stateChange == ItemEvent.SELECTED) {
                action(it.item as? PropertySource)
            }
        }
    }
