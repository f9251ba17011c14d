/*
 * Adds the database host and port inputs to a dialog row. When invoked with a row, it appends a
 * label and a text field for each value, so the row holds four cells. Each field is bound to a
 * property owned by the dialog and is checked when the dialog applies.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

internal class ConnectionHostPortRow(
        private val dialog: KeycloakDockerServiceConfigurationDialog) : ((Row) -> Unit) {

    override fun invoke(row: Row) {
        row.label(DockerBundle.title("docker.container.security.keycloak.database.host"))
        row.textField()
                .bindText(dialog.dbHostProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent { emptyText.text = "<None>" }
                .validationOnApply {
                    // The host error reuses the generic space message with the host label as its
                    // argument, so both fields share one message format.
                    if (it.text.contains(" ")) error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.security.keycloak.database.host")))
                    else null
                }

        row.label(DockerBundle.title("docker.container.security.keycloak.database.port"))
        row.textField()
                .bindText(dialog.dbPortProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent { emptyText.text = "<None>" }
                .validationOnApply {
                    // The port is bound and checked as text. Only spaces are rejected on apply,
                    // and an empty field passes.
                    if (it.text.contains(" ")) error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.security.keycloak.database.port")))
                    else null
                }
    }
}
