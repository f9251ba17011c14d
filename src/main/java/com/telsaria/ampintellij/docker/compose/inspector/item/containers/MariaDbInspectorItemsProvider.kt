/*
 * Supplies the inspector rows for a compose service whose image provider key is "mariadb".
 * getItems builds one settings group of four rows. Each row is a ComposeServiceEnvironmentItem
 * given the model, a DockerBundle label and a MARIADB_ variable name. A new list is built from the
 * given model on every call.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem

class MariaDbInspectorItemsProvider : DockerImageInspectorItemsProvider {
    override val key = "mariadb"

    override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
        return buildInspectorItems {
            group(DockerBundle.message("docker.container.datasource.mariadb.settings")) {
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.name"), "MARIADB_DATABASE"))
                // Only the user row passes a fourth argument, "root". The database and both
                // password rows leave it out.
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.user"), "MARIADB_USER", "root"))
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.password"), "MARIADB_PASSWORD"))
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.password.root"), "MARIADB_ROOT_PASSWORD"))
            }
        }
    }
}
