/*
 * Adds the user and password inputs to a row of the Keycloak Docker service dialog. When invoked
 * with a row, it places a label and a text field for each value and binds each field to a property
 * held by the dialog.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

internal class ConnectionCredentialsRow(
        private val dialog: KeycloakDockerServiceConfigurationDialog) : ((Row) -> Unit) {

    override fun invoke(row: Row) {
        row.label(DockerBundle.title("docker.container.datasource.user"))
        row.textField()
                .bindText(dialog.dbUserProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent { emptyText.text = "<None>" }
                .validationOnApply {
                    // This check runs on apply, and returning null accepts the text, so "" passes
                    // and "a b" is rejected. The "<None>" placeholder shows only while the field
                    // is empty and is never the bound value.
                    if (it.text.contains(" ")) error(DockerBundle.message("docker.container.datasource.user.error.space"))
                    else null
                }

        row.label(DockerBundle.title("docker.container.datasource.password"))
        row.textField()
                .bindText(dialog.dbPassProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent { emptyText.text = "<None>" }
                .validationOnApply {
                    if (it.text.contains(" ")) error(DockerBundle.message("docker.container.datasource.password.error.space"))
                    else null
                }
    }
}
