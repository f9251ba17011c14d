/*
 * Reacts to a change of database type by reloading the dialog's database-service combo box. The
 * new entries come from the compose file, sorted for the chosen type's image support.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.util.Utils
import com.intellij.openapi.ui.ComboBox

internal class DatabaseSelectionRefresher(private val dialog: KeycloakDockerServiceConfigurationDialog)
    : (ComboBox<KeycloakImage.Database>) -> Unit {

    // Refills the service list for the chosen database type, keeping the previous selection
    override fun invoke(it: ComboBox<KeycloakImage.Database>) {
        // Saved before clearing, because removeAllItems drops the current selection.
        val buffSelected = dialog.serviceDbSelectField.component.selectedItem
        dialog.serviceDbSelectField.component.removeAllItems()
        // If the combo box has no item, null is passed as the image support.
        Utils.getSortedListOfDbServices(dialog.composeFile, it.item?.imageSupport())
            .forEach { item -> dialog.serviceDbSelectField.component.addItem(item) }
        dialog.serviceDbSelectField.component.selectedItem = buffSelected
    }
}
