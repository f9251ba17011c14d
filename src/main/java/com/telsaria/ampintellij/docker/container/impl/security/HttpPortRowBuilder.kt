/*
 * Builds the HTTP port row, a labelled integer text field bound to the dialog's httpPortProp. It
 * fills the leftover width at 20 columns and shows 8080 as a placeholder while empty.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

internal class HttpPortRowBuilder(private val dialog: KeycloakDockerServiceConfigurationDialog) : (Row) -> Unit {

    override fun invoke(row: Row) {
        with(row) {
            label(DockerBundle.title("docker.container.security.keycloak.http.port"))
            // intTextField limits input to integers, and no apply-time validator is attached in
            // this row.
            intTextField()
                .bindText(dialog.httpPortProp)
                .align(AlignX.FILL)
                .resizableColumn()
                .columns(20)
                .applyToComponent(HttpPortFieldEmptyTextSetter)
        }
    }
}
