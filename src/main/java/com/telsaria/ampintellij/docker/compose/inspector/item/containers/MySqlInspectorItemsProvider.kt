/*
 * Supplies inspector rows for compose services keyed "mysql", with the same layout as the MariaDB
 * provider but using MYSQL_ variables. getItems builds one settings group of four
 * ComposeServiceEnvironmentItem rows: database, user, user password and root password. Labels and
 * the group title are looked up in DockerBundle on each call.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem

class MySqlInspectorItemsProvider : DockerImageInspectorItemsProvider {
    override val key = "mysql"

    override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
        return buildInspectorItems {
            group(DockerBundle.message("docker.container.datasource.mysql.settings")) {
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.name"), "MYSQL_DATABASE"))
                // Only the user row passes "root" as a fourth argument. Both password rows and the
                // database row pass none.
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.user"), "MYSQL_USER", "root"))
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.password"), "MYSQL_PASSWORD"))
                item(ComposeServiceEnvironmentItem(model, DockerBundle.message("docker.container.datasource.password.root"), "MYSQL_ROOT_PASSWORD"))
            }
        }
    }
}
