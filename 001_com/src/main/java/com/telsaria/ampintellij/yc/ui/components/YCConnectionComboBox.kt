package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import javax.swing.DefaultComboBoxModel

/**
 * Combobox element for choosing a YC Connection, with a button that creates a new one
 */
class YCConnectionComboBox(
    val project: Project,
    val model: DefaultComboBoxModel<String> = DefaultComboBoxModel(YCConnectionsManagementService.getInstance().getConnections().toTypedArray())
): ComponentWithBrowseButton<ComboBox<String>>(ComboBox<String>(model), {
    /**
     * Runs when the add button is clicked; a null result leaves the model and the current
     * selection unchanged.
     */
    val createdConnection = YCConnectionsManagementService.getInstance().createConnection(project)
    if (createdConnection != null) {
        model.addElement(createdConnection.name)
        // Selecting the new name makes the just-created connection the active choice instead of
        // the previous one.
        model.selectedItem = createdConnection.name
    }
}) {
    init {
        // Replaces the default browse icon so the button reads as "add".
        buttonIcon = AllIcons.General.InlineAdd
    }
}
