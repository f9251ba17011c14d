/*
 * Builds the inspector rows for a compose service handled under the "oracledb" key. It places one
 * group of three text rows, and each row reads and edits one environment variable of the service:
 * ORACLE_PDB, ORACLE_SID and ORACLE_PWD.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem

class OracleInspectorItemsProvider : DockerImageInspectorItemsProvider {

    override val key: String = "oracledb"

    override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
        return buildInspectorItems {

            group(DockerBundle.message("docker.container.datasource.oracle.settings")) {
                // Each ComposeServiceEnvironmentItem pairs a localized title with the name of the
                // environment variable it edits. Rows appear in the order they are added here.
                item(
                    ComposeServiceEnvironmentItem(
                        model, DockerBundle.title("docker.container.datasource.name"),
                        "ORACLE_PDB"
                    )
                )

                item(
                    ComposeServiceEnvironmentItem(
                        model, DockerBundle.title("docker.container.datasource.sid"),
                        "ORACLE_SID"
                    )
                )

                item(
                    ComposeServiceEnvironmentItem(
                        model, DockerBundle.title("docker.container.datasource.password"),
                        "ORACLE_PWD"
                    )
                )
            }
        }
    }
}
