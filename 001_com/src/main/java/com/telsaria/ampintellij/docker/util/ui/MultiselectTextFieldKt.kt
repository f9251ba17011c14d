@file:JvmName("MultiselectTextFieldKt")

package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.msg.DockerBundle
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
    availableItemsProvider: () -> List<String>
): Cell<MultiselectTextField> {
    return cell(
        MultiselectTextField(
            project,
            itemsSeparator,
            itemsPopupTitle,
            availableItemsProvider
        )
    )
        .validationOnApply {
            // The separator is trimmed before splitting, so with ", " both "a,b" and "a, b" yield
            // items "a" and "b"; blank items are skipped.
            val incorrectItems = it.text.split(itemsSeparator.trim()).map { item -> item.trim() }.filter { item ->
                !availableItemsProvider().contains(item) && item.isNotBlank()
            }
            // Empty text always passes; only unknown non-blank items fail.
            if (it.text.isNotBlank() && incorrectItems.isNotEmpty()) {
                // Picks the verb form that agrees with the number of unknown items.
                val partOfMessage = if (incorrectItems.size == 1) "doesn't" else "don't"
                error(
                    DockerBundle.message(
                        "multiselect.text.field.error",
                        StringUtil.join(incorrectItems, ", "),
                        partOfMessage
                    )
                )
            } else {
                null
            }
        }
}

fun Cell<MultiselectTextField>.bindItems(property: ObservableProperty<List<String>>) = applyToComponent {
    // Starts from the property's current value, held in a separate mutable list.
    items = property.get().toMutableList()

    // Prevents the property and the field from updating each other in a loop
    val mutex = AtomicBoolean()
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

    // Prevents the property and the field from updating each other in a loop
    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                items = property.get().toMutableList()
            } finally {
                mutex.set(false)
            }
        }
    }

    // Text edits push the parsed items back into the property; the shared flag keeps the
    // property's change handler from writing them into the field again.
    whenTextChanged {
        if (mutex.compareAndSet(false, true)) {
            try {
                property.set(items)
            } finally {
                mutex.set(false)
            }
        }
    }
}
