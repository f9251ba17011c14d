/*
 * Builds the inspector rows for a compose service keyed "mssql" as a single settings group. The
 * group mixes the custom database-name and edition items with generic environment and read-only
 * rows. The database name goes through MicrosoftSqlServerDataBaseNameItem, which edits a companion
 * init service rather than an environment variable of this service.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceReadOnlyItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem

class MicrosoftSqlServerInspectorItemsProvider : DockerImageInspectorItemsProvider {
    override val key ="mssql"

    override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
        return buildInspectorItems {
            group(DockerBundle.message("docker.container.datasource.microsoft.settings")) {
                item(MicrosoftSqlServerDataBaseNameItem(model))
                // The root user is shown as the fixed text "sa" through a read-only item, so it
                // cannot be edited. Only its password is bound to an environment variable,
                // SA_PASSWORD.
                item(ComposeServiceReadOnlyItem(model, DockerBundle.title("docker.container.datasource.user.root"),"sa"))
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.password.root"), "SA_PASSWORD"))
                item(MicrosoftSqlServerEditionItem(model))
            }
        }
    }
}
