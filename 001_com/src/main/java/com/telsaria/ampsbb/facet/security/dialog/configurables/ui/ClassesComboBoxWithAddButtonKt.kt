@file:JvmName("ClassesComboBoxWithAddButtonKt")

package com.telsaria.ampsbb.facet.security.dialog.configurables.ui

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Cell
import java.util.concurrent.atomic.AtomicBoolean

fun Cell<ClassesComboBoxWithAddButton>.bind(graphProperty: GraphProperty<Any?>): Cell<ClassesComboBoxWithAddButton> = applyToComponent {
    val mutex = AtomicBoolean()
    graphProperty.afterChange {
        // The shared flag stops the property and combo box updates from echoing back to each other
        // endlessly.
        if (mutex.compareAndSet(false, true)) {
            try {
                setSelectedItem(it)
            } finally {
                mutex.set(false)
            }
        }
    }
    // Item listeners fire on both select and deselect; the flag also covers the nested set.
    classesComboBox.addItemListener {
        if (mutex.compareAndSet(false, true)) {
            try {
                graphProperty.set(classesComboBox.selectedItemTyped)
            } finally {
                mutex.set(false)
            }
        }
    }

    val value = graphProperty.get()
    if (value != null) {

        // Reuse the matching item already in the list, so the combo box selects that entry rather
        // than a second equal one.
        var existsValue: Any? = null
        for (i in 0 until classesComboBox.model.size) {
            val itemAt = classesComboBox.getItemAt(i)
            if (itemAt != null) {
                if (value == itemAt) {
                    existsValue = itemAt
                }
            }
        }

        // value is not among the items yet: add it
        if (existsValue == null) {
            // An initial value that is absent from the list is appended, so it can still be shown
            // as selected.
            classesComboBox.addItem(value)
            classesComboBox.item = value
        } else {
            classesComboBox.item = existsValue
        }
    }
}
