package com.telsaria.ampdepl.ui.components

import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.multiselectTextField(
    project: Project?,
    itemsSeparator: String = ", ",
    itemsPopupTitle: String? = null,
    groupBy: ((String) -> String)? = null,
    availableItemsProvider: () -> List<String>
): Cell<MultiselectTextField> = cell(
    MultiselectTextField(project, itemsSeparator, itemsPopupTitle, availableItemsProvider, groupBy)
)

fun Cell<MultiselectTextField>.validateSelectedItems(): Cell<MultiselectTextField> =
    validationOnApply { field ->
        val availableItems = field.availableItemsProvider()
        // Splits on the trimmed separator so "a,b" and "a, b" both yield two items; with ", " the
        // split is on ",".
        val selectedItems = field.text.split(field.itemsSeparator.trim())
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .filter { it !in availableItems }.takeIf { it.isNotEmpty() }
        // A blank text is never an error, even though it has no selected items.
        if (field.text.isNotBlank() && selectedItems != null) {
            error(DeploymentBundle.message("multiselect.text.field.error", StringUtil.join(selectedItems, ", ")))
        } else null
    }

fun Cell<MultiselectTextField>.bindItems(property: ObservableProperty<List<String>>) = applyToComponent {
    // Copies the list so edits in the field never mutate the property's value.
    items = property.get().toMutableList()
    // skips updates triggered while another update is in progress
    val mutex = AtomicBoolean()
    // The field follows later property changes; the flag drops a change that arrives while the
    // items are being set.
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                items = property.get().toMutableList()
            } finally {
                mutex.set(false)
            }
        }
    }
}

fun Cell<MultiselectTextField>.bindItems(property: ObservableMutableProperty<List<String>>) = applyToComponent {
    items = property.get().toMutableList()
    // skips updates triggered while another update is in progress
    val mutex = AtomicBoolean()
    // Property and text feed each other, so both directions share one flag; without it setting the
    // items would fire a text change that writes the property back.
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                items = property.get().toMutableList()
            } finally {
                mutex.set(false)
            }
        }
    }
    whenTextChanged {
        if (mutex.compareAndSet(false, true)) {
            try {
                // Pushes the field's current items into the property on every text edit.
                property.set(items)
            } finally {
                mutex.set(false)
            }
        }
    }
}
