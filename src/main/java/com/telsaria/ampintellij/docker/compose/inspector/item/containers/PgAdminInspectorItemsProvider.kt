/*
 * Builds the inspector tree for a pgAdmin compose service. It resolves the servers.json that a
 * volume mounts into the container and reads its "Servers" object. Each named entry becomes a
 * group of editable rows. When the compose service that an entry's host names has a postgres model
 * whose port, user, database or password differs from the entry, the group gets a sync action.
 * That action rewrites the entry through PgAdminServerWriter and then refreshes the inspector.
 * Rows for login mode and the default admin email and password follow the servers group and are
 * always added.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspectorRefresher
import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.PostgresDockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.vfs.findPsiFile

class PgAdminInspectorItemsProvider : DockerImageInspectorItemsProvider {

    /**
     * The lookup result may be null. In that case no postgres services reach the edit popup and no
     * sync action is offered.
     */
    private val pgImageSupport = DockerImageSupport.findExtension(PostgresDockerImageSupport::class.java)

    override val key: String = "pgadmin"

    override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
        return buildInspectorItems {
            // Without a PSI file, or one that reads as a compose file, nothing is added to the
            // builder, not even the environment rows.
            val psiFile = model.psiFile ?: return@buildInspectorItems

            val composeFile = psiFile.asComposeFile() ?: return@buildInspectorItems

            // The file must hold a top-level JSON object with an object-valued "Servers" property.
            // Any other shape leaves serversObject null, so the servers group is skipped.
            val serversVirtualFile = model.resolveServerJsonFile()
            val serverJson = serversVirtualFile?.topLevelValue as? JsonObject
            val serversObject = serverJson?.findProperty("Servers")?.value as? JsonObject

            val postgresServices = pgImageSupport?.let { composeFile.findServices(it) }.orEmpty()

            // Entries that ServerObjectPsiModel cannot model are dropped here, so they get neither
            // a group nor a sync check.
            val serverObjectPsiModels = serversObject?.propertyList?.mapNotNull {
                ServerObjectPsiModel.getInstance(it)
            }.orEmpty()

            group(
                DockerBundle.message("pgadmin.inspector.title")
            ) {
                if (serversObject != null) {
                    group(DockerBundle.message("pgadmin.inspector.servers.group.title")) {
                        // The popup receives the live Servers object, the compose services that
                        // match the postgres image support, and a writer bound to the merged
                        // service descriptor.
                        withAction(DockerBundle.message("inspector.action.edit")) {
                            val popup = PgServersPopup(
                                model.project,
                                serversObject,
                                postgresServices,
                                PgAdminServerWriter(model.project, model.mergedServiceDescriptor)
                            )
                            popup.show(it)
                        }

                        for (serverObjectModel in serverObjectPsiModels) {
                            val serverName = serverObjectModel.name
                            val hostName = serverObjectModel.host

                            // The entry's host is treated as a compose service name, which is how
                            // services reach each other on a compose network.
                            val pgService = hostName?.let { composeFile.findService(it) }
                            // Entries without a PassFile fall back to the fixed pgpass path before
                            // that container path is mapped to a host file through the volumes.
                            val passFileVolumePath = serverObjectModel.passFile ?: "/pgadmin4/pgpass"
                            val passFileVirtualFile = model.resolveVolumeFileSource(passFileVolumePath)

                            // Entries with no name are left out of the tree entirely, even though
                            // they were parsed.
                            if (serverName != null) {
                                group(serverName) {
                                    // sync
                                    if (pgService != null) {
                                        val serverModel = pgImageSupport?.getModel(pgService)

                                        val document = passFileVirtualFile?.let {
                                            VirtualFileUtil.findDocument(it)
                                        }
                                        val passFromPgAdminConfig = document?.let {
                                            serverObjectModel.extractPasswordFromPassFile(it)
                                        }

                                        if (serverModel != null) {
                                            // The postgres port string is parsed as an Int, so a
                                            // non-numeric port becomes null and differs from any
                                            // set Port. Example: port "5432" against an entry Port
                                            // of 5433 shows the sync action. If no pass file
                                            // document is found, passFromPgAdminConfig is null, so
                                            // any postgres password counts as a mismatch.
                                            if (serverModel.port?.toIntOrNull() != serverObjectModel.port
                                                || serverModel.user != serverObjectModel.username
                                                || serverModel.dbName != serverObjectModel.maintenanceDb
                                                || serverModel.password != passFromPgAdminConfig
                                            ) {
                                                withAction(
                                                    DockerBundle.message("pgadmin.inspector.servers.action.sync")
                                                ) {

                                                    val writer = PgAdminServerWriter(
                                                        model.project,
                                                        model.mergedServiceDescriptor
                                                    )

                                                    // Copies the postgres model's port, user and
                                                    // database name into the entry. The values are the
                                                    // ones captured when the tree was built.
                                                    writer.updateServer(
                                                        serverObject = serverObjectModel,
                                                        password = serverModel.password,
                                                        removeEmptyPassword = true,
                                                        update = {
                                                            it.port = serverModel.port?.toIntOrNull()
                                                            it.username = serverModel.user
                                                            it.maintenanceDb = serverModel.dbName
                                                        }
                                                    )

                                                    // Refreshing rebuilds the tree, so the comparison
                                                    // runs again and the sync action disappears once the
                                                    // entry matches.
                                                    DeploymentInspectorRefresher.refresh(model.project)
                                                }
                                            }
                                        }
                                    }

                                    item(
                                        PgAdminServerPropertyItem(
                                            model,
                                            DockerBundle.message("pgadmin.inspector.servers.dbName"),
                                            serverObjectModel,
                                            ServerObjectPsiModel::maintenanceDb
                                        )
                                    )

                                    item(
                                        PgAdminServerPropertyItem(
                                            model,
                                            DockerBundle.message("pgadmin.inspector.servers.username"),
                                            serverObjectModel,
                                            ServerObjectPsiModel::username
                                        )
                                    )

                                    // The password row is shown only when the pass file resolves
                                    // to a host file.
                                    if (passFileVirtualFile != null) {
                                        item(PgAdminServerPasswordPropertyItem(model, serverObjectModel))
                                    }
                                }
                            }
                        }
                    }
                }

                // Inverts the stored flag so the row reads as "disable login". Checking it writes
                // PGADMIN_CONFIG_SERVER_MODE as "False" in quotes, and a stored "\"False\"" reads
                // back as true.
                item(
                    object : PgAdminBooleanEnvironmentItem(
                        model = model,
                        title = DockerBundle.message("pgadmin.inspector.disableLogin"),
                        key = "PGADMIN_CONFIG_SERVER_MODE",
                        defaultValue = false
                    ) {
                        override fun valueToString(value: Boolean): String {
                            return super.valueToString(!value)
                        }

                        override fun stringToValue(value: String): Boolean? {
                            return super.stringToValue(value)?.not()
                        }
                    }
                )

                item(
                    ComposeServiceEnvironmentItem(
                        model,
                        DockerBundle.message("pgadmin.inspector.admin.email"),
                        "PGADMIN_DEFAULT_EMAIL",
                        "postgres"
                    )
                )

                item(
                    ComposeServiceEnvironmentItem(
                        model,
                        DockerBundle.message("pgadmin.inspector.admin.password"),
                        "PGADMIN_DEFAULT_PASSWORD"
                    )
                )
            }
        }
    }
}

private const val PG_ADMIN_PGPASS_PATH = "/pgadmin4/pgpass"

/**
 * Maps the container path /pgadmin4/servers.json through the service's volumes to a host file and
 * returns its PSI. The result is null if any step fails or if the PSI is not a JsonFile.
 */
internal fun ComposeServiceInspectorModel.resolveServerJsonFile(): JsonFile? {
  val file = resolveVolumeFileSource("/pgadmin4/servers.json") ?: return null
  val psiFile = file.findPsiFile(project) ?: return null
  return psiFile as? JsonFile
}
