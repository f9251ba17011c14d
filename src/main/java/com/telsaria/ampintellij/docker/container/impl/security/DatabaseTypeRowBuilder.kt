/*
 * Builds the database-type row, a full-width combo box listing every KeycloakImage.Database value
 * and bound to the dialog's dbTypeProp. The resulting cell is stored as the dialog's
 * storageTypeField. Each change of choice runs DatabaseSelectionRefresher.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem

import javax.swing.ListCellRenderer

internal class DatabaseTypeRowBuilder(private val dialog: KeycloakDockerServiceConfigurationDialog) : (Row) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(row: Row) {
        dialog.storageTypeField = with(row) {
            comboBox(KeycloakImage.Database.values().toList(), DatabaseTypeRenderer() as ListCellRenderer<KeycloakImage.Database?>)
                .align(AlignX.FILL)
                .bindItem(dialog.dbTypeProp)
                .onChanged(DatabaseSelectionRefresher(dialog))
        }
    }
}
