/*
 * Lists connection names from the connections service, and its side button asks that service to
 * create a connection, then appends and selects the new name. The Row helper places the component
 * in a UI DSL row. bindItem links the selection to a string property in both directions.
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import javax.swing.DefaultComboBoxModel
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Combobox element for choosing a YC Connection, with a button that creates a new one
 */
class YCConnectionComboBox(
    val project: Project,
    val model: DefaultComboBoxModel<String> = DefaultComboBoxModel(YCConnectionsManagementService.getInstance().getConnections().toTypedArray())
): ComponentWithBrowseButton<ComboBox<String>>(ComboBox<String>(model), {
    /**
     * A null result means no connection was created, and the list and selection stay unchanged.
     */
    val createdConnection = YCConnectionsManagementService.getInstance().createConnection(project)
    if (createdConnection != null) {
        model.addElement(createdConnection.name)
        // Selecting through the model fires the combo's selection listeners, so a property bound
        // with bindItem receives the new name.
        model.selectedItem = createdConnection.name
    }
}) {
    init {
        buttonIcon = AllIcons.General.InlineAdd
    }
}

fun Row.ycConnectionComboBox(project: Project): Cell<YCConnectionComboBox> {
    return cell<YCConnectionComboBox>(YCConnectionComboBox(project = project))
}

fun Cell<YCConnectionComboBox>.bindItem(prop: ObservableMutableProperty<String>): Cell<YCConnectionComboBox> {
    return applyToComponent {
        // childComponent is the inner ComboBox, which holds the selection and fires the events.
        val cell = childComponent
        cell.selectedItem = prop.get()
        // A property change pushes its value into the combo. If that selection event fires during
        // prop.set, the mutex makes the handler below ignore it rather than write the property
        // again.
        prop.afterChange { name -> cell.selectedItem = name }

        // Skips selection events while the property is being written
        val mutex = AtomicBoolean()
        cell.whenItemSelected { name ->
            if (mutex.compareAndSet(false, true)) {
                try {
                    prop.set(name)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}
