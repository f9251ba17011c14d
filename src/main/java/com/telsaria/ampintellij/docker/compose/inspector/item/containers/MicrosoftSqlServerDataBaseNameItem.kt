/*
 * Edits the database name of an MSSQL compose service. The name is not stored in the service
 * itself but in a companion init service whose command creates the database. The name is read
 * once, at construction, through the mssql image support. Setting a non-blank name either adds a
 * new "<service>-db-init" service or rewrites the CREATE DATABASE command of the existing one. A
 * blank name deletes that companion service.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.StringComposePTableItem
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.MicrosoftSqlServerDockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.util.asSafely

internal class MicrosoftSqlServerDataBaseNameItem(model: ComposeServiceInspectorModel) :
    StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    private val composeFile = model.psiFile?.asComposeFile()
    /**
     * If withKey does not yield a MicrosoftSqlServerDockerImageSupport, asSafely gives null and
     * the !! throws while the item is being constructed.
     */
    private val imageSupport = DockerImageSupport.withKey("mssql").asSafely<MicrosoftSqlServerDockerImageSupport>()!!
    /**
     * Cached once per item, so doGetValue and the rename below both use the name as it was when
     * the item was built.
     */
    private val dbName = imageSupport.parseInitDbServiceAndGetDbName(model.serviceDescriptor)

    override fun getName(): String {
        return DockerBundle.title("docker.container.datasource.name")
    }

    override fun doGetValue(): String? {
        return dbName
    }

    override fun setValue_(value: String) {
        val initDbServiceKeyValue = imageSupport.getInitDbService(model.serviceDescriptor)

        if (value.isNotBlank()) {
            if (initDbServiceKeyValue == null) {
                //db-init does not exist
                WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
                    // The new service takes the image and SA_PASSWORD of the edited service,
                    // falling back to fixed literals when either is absent. For example, a service
                    // named "sql" gets a companion named "sql-db-init".
                    composeFile?.addService(
                        model.name + "-db-init",
                        imageSupport.createInitDbService(
                            model.psi.image ?: "mcr.microsoft.com/mssql/server",
                            model.name,
                            value,
                            model.psi.envs["SA_PASSWORD"] ?: "msSQL_passw0rd"
                        )
                    )
                }
            } else {
                //db-init exists, rename the database in its command
                composeFile?.findServicePsi(initDbServiceKeyValue.first)?.let {
                    ComposeServiceWriter.getInstance(project).updateComposeServiceCommand(it) {
                        replaceAll { cmd ->
                            if (cmd.contains("CREATE DATABASE")) {
                                // This is a plain substring replace of the cached old name, so
                                // "CREATE DATABASE shop" with dbName "shop" and value "store"
                                // becomes "CREATE DATABASE store". Command lines without CREATE
                                // DATABASE are returned unchanged.
                                cmd.replace(dbName!!, value)
                            } else {
                                cmd
                            }
                        }
                    }
                }
            }
        } else {
            //blank name removes the db-init service
            WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
                // Does nothing if no init service exists.
                initDbServiceKeyValue?.first?.let { composeFile?.deleteService(it) }
            }
        }
    }
}
