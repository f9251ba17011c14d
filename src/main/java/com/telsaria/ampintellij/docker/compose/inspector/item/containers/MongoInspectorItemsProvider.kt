/*
 * Supplies inspector rows for compose services keyed "mongo". getItems builds one group of three
 * ComposeServiceEnvironmentItem rows for the MONGO_INITDB_ variables that name the initial
 * database and the root account. A new list is built from the given model on each call.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem

class MongoInspectorItemsProvider : DockerImageInspectorItemsProvider {
    override val key = "mongo"

    override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
        return buildInspectorItems {
            group(DockerBundle.message("docker.container.datasource.mongodb.settings")) {
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.name"), "MONGO_INITDB_DATABASE"))
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.user.root"), "MONGO_INITDB_ROOT_USERNAME", "root"))
                // Both root rows pass "root" as a fourth argument, unlike the MariaDB and MySQL
                // providers, where only the user row does. The database row passes none.
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.password.root"), "MONGO_INITDB_ROOT_PASSWORD", "root"))
            }
        }
    }
}
