/*
 * Adds the database-name input to a dialog row: a label and a 20-column text field that stretches
 * to fill the row and stays bound to the dialog's name property.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

internal class ConnectionDatabaseRow(
        private val dialog: KeycloakDockerServiceConfigurationDialog) : ((Row) -> Unit) {

    override fun invoke(row: Row) {
        row.label(DockerBundle.title("docker.container.datasource.name"))
        row.textField()
                .bindText(dialog.dbNameProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent { emptyText.text = "<None>" }
                .validationOnApply {
                    // Only a space fails on apply, for example "my db". The message fills the
                    // generic space-error text with the field's own label.
                    if (it.text.contains(" ")) error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.datasource.name")))
                    else null
                }
    }
}
