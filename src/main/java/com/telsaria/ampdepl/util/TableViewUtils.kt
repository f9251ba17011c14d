/*
 * Binds an observable list property to a table's rows in both directions, for ListTableWithButtons
 * and for a plain TableView. Each binding first fills the table from the property. After that it
 * copies property changes into the table and table edits back into the property. A per-binding
 * AtomicBoolean marks a copy in progress, so the echo it causes on the other side is ignored.
 */
package com.telsaria.ampdepl.util

import com.intellij.execution.util.ListTableWithButtons
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTableChanged
import com.intellij.ui.table.TableView
import java.util.concurrent.atomic.AtomicBoolean

fun <T> ListTableWithButtons<T>.bindElements(property: ObservableMutableProperty<List<T>>): ListTableWithButtons<T> {
    // Without this flag, setting the values would fire the table listener, which would set the
    // property again, and so on in a loop.
    val gc = AtomicBoolean()
    this.setValues(property.get())
    property.afterChange {
        if (gc.compareAndSet(false, true)) {
            try {
                setValues(it)
            } finally {
                gc.set(false)
            }
        }
    }

    tableView.whenTableChanged {
        if (gc.compareAndSet(false, true)) {
            try {
                property.set(tableView.tableViewModel.items)
            } finally {
                gc.set(false)
            }
        }
    }

    return this
}

fun <T> TableView<T>.bindElements(property: ObservableMutableProperty<List<T>>): TableView<T> {
    val gc = AtomicBoolean()
    tableViewModel.items = property.get()
    property.afterChange {
        if (gc.compareAndSet(false, true)) {
            try {
                tableViewModel.items = it
            } finally {
                gc.set(false)
            }
        }
    }

    this.whenTableChanged {
        if (gc.compareAndSet(false, true)) {
            try {
                property.set(tableViewModel.items)
            } finally {
                gc.set(false)
            }
        }
    }

    return this
}
