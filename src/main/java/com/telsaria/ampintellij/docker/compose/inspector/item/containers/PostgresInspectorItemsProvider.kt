/*
 * Supplies the inspector table rows for services whose key is "postgres": one "PostgreSQL
 * settings" group with three rows bound to the POSTGRES_DB, POSTGRES_USER and POSTGRES_PASSWORD
 * environment variables. Each row is a ComposeServiceEnvironmentItem built from the same model.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem

class PostgresInspectorItemsProvider : DockerImageInspectorItemsProvider {
    override val key: String = "postgres"

    override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
        return buildInspectorItems {
            group("PostgreSQL settings") {
                item(ComposeServiceEnvironmentItem(
                    model,
                    DockerBundle.message("docker.container.datasource.name"),
                    "POSTGRES_DB"
                ) {
                    // The database row derives its value from the merged POSTGRES_USER, or
                    // "postgres" if that variable is unset; with POSTGRES_USER=app and no
                    // POSTGRES_DB, this yields app.
                    model.psi.merged.envs["POSTGRES_USER"] ?: "postgres"
                })
                // The user row is passed the fixed string "postgres" as its extra argument.
                item(ComposeServiceEnvironmentItem(
                    model,
                    DockerBundle.message("docker.container.datasource.user"),
                    "POSTGRES_USER",
                    "postgres"
                ))
                // The password row gets no extra argument, unlike the other two rows.
                item(ComposeServiceEnvironmentItem(
                    model,
                    DockerBundle.message("docker.container.datasource.password"),
                    "POSTGRES_PASSWORD"
                ))
            }
        }
    }
}
