/*
 * Builds one form row with the admin user and password text fields for the Keycloak dialog. Each
 * field is bound to a dialog property, shows <None> as placeholder text and has its own validator.
 * Both fields share the row's leftover width at 20 columns each.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

internal class CredentialsRowBuilder(private val dialog: KeycloakDockerServiceConfigurationDialog) : (Row) -> Unit {

    override fun invoke(row: Row) {
        with(row) {
            label(DockerBundle.title("docker.container.datasource.user.admin"))
            // The validators attached here run when the dialog is applied, not on each keystroke,
            // so a blank or spaced value is reported only at that point.
            textField()
                .bindText(dialog.userProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent(UserFieldEmptyTextSetter)
                .validationOnApply(UserFieldValidator)
            label(DockerBundle.title("docker.container.datasource.password.admin"))
            textField()
                .bindText(dialog.passProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent(PasswordFieldEmptyTextSetter)
                .validationOnApply(PasswordFieldValidator)
        }
    }
}
