/*
 * Builds the settings dialog for a pgAdmin service in a compose file and turns its answers into
 * that service's compose model. UI rows are bound to graph properties, which `updateModel` reads
 * when the dialog is applied. It writes a data volume and the environment variables, and it can
 * also write connection files. If connection setup is on, it parses the chosen PostgreSQL services
 * into `servers.json` and `pgpass` files under a directory relative to the compose file,
 * bind-mounts both files and sets an entrypoint. `setDbServicesProp` can preselect services before
 * the dialog is shown.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.telsaria.ampdepl.ui.components.bindItems
import com.telsaria.ampdepl.ui.components.multiselectTextField
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateSelectedItems
import com.telsaria.ampdepl.ui.components.withEmptyText
import com.telsaria.ampdepl.ui.components.withRelativePathRenderer
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

class PgAdminDockerConfigurationDialog(imageSupport: PgAdminDockerImageSupport, composeFile: ComposeFile)
    : DockerServiceConfigurationDialog<PgAdminDockerImageSupport>(imageSupport, composeFile) {

    /**
     * Defaults to true; this flag also picks the entrypoint variant and the PassFile path written
     * into servers.json.
     */
    private val isLoginScreenDisabled = graph.property(true)

    /**
     * These lazy defaults become PGADMIN_DEFAULT_EMAIL and PGADMIN_DEFAULT_PASSWORD unless the
     * user edits them.
     */
    private var emailProp = graph.lazyProperty { "admin@admin.com" }
    private var passProp = graph.lazyProperty { "root" }

    private val persistDataProp = graph.property(true)
    private val isConfigureConnections = graph.property(false)
    /**
     * Starts from the suggested service name; the init block keeps it following later renames.
     */
    private val basePathForConnectionFilesProp = graph.property("./docker/${suggestedServiceName()}")
    /**
     * Holds service names chosen in the multiselect; blank entries are dropped when files are
     * generated.
     */
    private val dbServicesProp = graph.lazyProperty { emptyList<String>() }

    init {
        // Every service-name change resets the path, discarding any manual edit, e.g. renaming to
        // "pga" gives "./docker/pga".
        myServiceNameProp.afterChange {
            basePathForConnectionFilesProp.set("./docker/${it}")
        }
    }

    /**
     * Switching connection setup on as well makes the preselected services take effect, since the
     * rows below are enabled only by that flag.
     */
    fun setDbServicesProp(dbServices: List<String>) {
        dbServicesProp.set(dbServices)
        isConfigureConnections.set(true)
    }

    override fun createCenterFields(panel: Panel) {
        panel.apply {
            group(DockerBundle.message("docker.container.tool.pgadmin.settings")) {
                row {
                    checkBox(DockerBundle.message("docker.container.disable.login"))
                        .bindSelected(isLoginScreenDisabled)
                }
                row {
                    label(DockerBundle.title("docker.container.tool.pgadmin.email"))
                    textField()
                        .bindText(emailProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            // Checks run in order (blank, then spaces, then format), so only the
                            // first failing message is shown; they run when the dialog is applied,
                            // not while typing.
                            if (it.text.isBlank()) {
                                error(DockerBundle.message("docker.container.field.error.empty", DockerBundle.message("docker.container.tool.pgadmin.email")))
                            } else if (it.text.contains(" ")) {
                                error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.tool.pgadmin.email")))
                            } else if (!Utils.isEmailValid(it.text)) {
                                error(DockerBundle.message("docker.container.field.email.error.valid"))
                            } else null
                        }
                    label(DockerBundle.title("docker.container.datasource.password"))
                    textField()
                        .bindText(passProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            // Same blank-then-space order as the email, but with no format check.
                            if (it.text.isBlank()) {
                                error(DockerBundle.message("docker.container.field.error.empty", DockerBundle.message("docker.container.datasource.password")))
                            } else if (it.text.contains(" ")) {
                                error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.datasource.password")))
                            } else null
                        }
                }
                this.persistDataInput(persistDataProp)
            }
        }

        panel.row {
            checkBox(DockerBundle.message("docker.container.tool.pgadmin.configure.connection"))
                .bindSelected(isConfigureConnections)
        }

        // Both indented rows follow the checkbox through enabledIf and stay visible when disabled.
        panel.indent {
            row(DockerBundle.title("docker.container.tool.pgadmin.generate.connection.files.dir")) {
                textFieldWithDirectoryBrowse(project)
                    .withRelativePathRenderer(composeFile.virtualFile.parent)
                    .withEmptyText("<None>")
                    .bindText(basePathForConnectionFilesProp)
                    .align(AlignX.FILL)
                    .validationOnInput {
                        // Only a warning, because existing pgpass or servers.json files in that
                        // directory are reused and their content overwritten by createFile.
                        if (hasDirectoryConfigsFiles(it.text)) {
                            warning(DockerBundle.message("docker.container.tool.pgadmin.generate.connection.files.dir.warning"))
                        } else null
                    }
                    .comment(DockerBundle.message("docker.container.tool.pgadmin.generate.connection.files.dir.comment"))
            }.enabledIf(isConfigureConnections)
            row(DockerBundle.title("docker.container.services.compose")) {
                // Choices are computed on demand from the compose file's database services as
                // judged by the postgres image support.
                multiselectTextField(project = composeFile.project, availableItemsProvider = { Utils.getSortedListOfDbServices(composeFile, getPostgresqlImageSupport()) }, itemsPopupTitle = "Services")
                    .validateSelectedItems()
                    .bindItems(dbServicesProp)
                    .align(AlignX.FILL)
            }.enabledIf(isConfigureConnections)
        }
    }

    private fun getPostgresqlImageSupport(): DataSourceAwareDockerImageSupport<*> {
        // The !! throws if no support is registered under "postgres" or it is not data-source
        // aware.
        return (DockerImageSupport.withKey("postgres") as? DataSourceAwareDockerImageSupport<*>)!!
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // Named volume derived from the service name, e.g. "pgadmin" gives "pgadmin_data" mounted
        // at /var/lib/pgadmin.
        if (persistDataProp.get()) {
            model.volumes.add(
                ServiceVolumeModel.Mutable(type = ServiceVolumeType.VOLUME, source = "${name}_data", target = "/var/lib/pgadmin")
            )
        }
        // Replaces the whole env map, so any variables already on the model are dropped; the two
        // server-mode flags are written as the quoted string "False".
        model.envs = sequence {
            yield("PGADMIN_DEFAULT_EMAIL" to emailProp.get())
            yield("PGADMIN_DEFAULT_PASSWORD" to passProp.get())
            if (isLoginScreenDisabled.get()) {
                yield("PGADMIN_CONFIG_SERVER_MODE" to StringUtil.wrapWithDoubleQuote("False"))
                yield("PGADMIN_CONFIG_MASTER_PASSWORD_REQUIRED" to StringUtil.wrapWithDoubleQuote("False"))
            }
        }.toMap().toMutableMap()
        // With connection setup off or a blank path, no files, entrypoint or bind mounts are
        // produced.
        if (isConfigureConnections.get() && basePathForConnectionFilesProp.get().isNotBlank()) {
            generateFilesForDbConnect()
            // pgpass must be readable only by its owner, so its permissions are fixed before pgAdmin starts
            model.entrypoint =
                if (isLoginScreenDisabled.get()) "/bin/sh -c \"chmod 600 /pgadmin4/pgpass; /entrypoint.sh;\""
                else "/bin/sh -c \"cp -f /pgadmin4/pgpass /var/lib/pgadmin; chmod 600 /var/lib/pgadmin/pgpass; /entrypoint.sh;\""
            // Sources are relative to the compose file, e.g. "./docker/pgadmin/servers.json"
            // mounted at /pgadmin4/servers.json.
            model.volumes.add(
                ServiceVolumeModel.Mutable(type = ServiceVolumeType.BIND, source = "${basePathForConnectionFilesProp.get()}/servers.json", target = "/pgadmin4/servers.json")
            )
            model.volumes.add(
                ServiceVolumeModel.Mutable(type = ServiceVolumeType.BIND, source = "${basePathForConnectionFilesProp.get()}/pgpass", target = "/pgadmin4/pgpass")
            )
        }
    }

    /**
     * Parses each selected service and collects one servers.json entry and one pgpass line per
     * parsable service. Then it writes both files in a single undoable write command.
     */
    private fun generateFilesForDbConnect() {
        var counter = 1
        var contentPgPassFile = ""
        val services = dbServicesProp.get()
            .filter { it.isNotBlank() }
        val pgPassFilePath = getPathToPgPassFile()
        val imageSupport = getPostgresqlImageSupport()
        val servers = mutableMapOf<String, PgAdminServer>()
        // counter advances even when parsing fails, so keys can skip, e.g. services a, b, c with b
        // unparsable give keys "1" and "3"; null dbName or user throws.
        services.forEach { serviceName ->
            Utils.parseDatabaseService(composeFile, serviceName, imageSupport)?.let { model ->
                servers["$counter"] = PgAdminServer(serviceName, model.dbName!!, model.user!!, pgPassFilePath)
                // pgpass line in host:port:db:user:password form with port fixed at 5432, matching
                // the port in PgAdminServer, e.g. "db:5432:app:postgres:secret".
                contentPgPassFile += "${model.host}:5432:${model.dbName}:${model.user}:${model.password}\n"
            }
            counter++
        }

        // PSI and VFS changes must run inside a write command; withGlobalUndo lets the created
        // files be undone as one step.
        WriteCommandAction
            .writeCommandAction(project).withName("Create pgAdmin connection configs").withGlobalUndo()
            .compute<List<VirtualFile>, RuntimeException> {
                val dir = getDirForCreateFiles()
                // dir!! throws if the directory could neither be found nor created.
                val serversFile = createFile(dir!!, "servers.json", getObjectMapper().writeValueAsString(PgAdminServers(servers)))
                val pgPassFile = createFile(dir, "pgpass", contentPgPassFile)
                listOf(serversFile, pgPassFile)
            }
    }

    private fun createFile(dir: PsiDirectory, fileName: String, content: String): VirtualFile {
        // An existing file is reused and its whole content replaced through the output stream.
        val psiFile = dir.findFile(fileName) ?: dir.createFile(fileName)
        psiFile.virtualFile.getOutputStream(this).writer().use {
            it.write(content)
        }
        return psiFile.virtualFile
    }

    private fun hasDirectoryConfigsFiles(path: String): Boolean {
        // A path that does not resolve to an existing directory counts as having no config files.
        val dir = PsiManager.getInstance(project).findDirectory(getDirAsVirtualFile(path) ?: return false) ?: return false
        return dir.files.any { it.name == "pgpass" || it.name == "servers.json" }
    }

    // Creates the missing directories of the base path relative to the compose file
    private fun getDirForCreateFiles(): PsiDirectory? {
        // An existing path resolves directly; otherwise each "/" segment is walked from the
        // compose file's directory, skipping ".", finding or creating each subdirectory, e.g.
        // "./docker/pgadmin" yields docker then pgadmin.
        val dir = getDirAsVirtualFile(basePathForConnectionFilesProp.get())
            ?: run {
                var prevDir = PsiManager.getInstance(project).findDirectory(composeFile.virtualFile.parent)
                basePathForConnectionFilesProp.get().split("/").forEach { currentDirName ->
                    if (currentDirName != ".") {
                        val currentDir = prevDir
                            ?.findSubdirectory(currentDirName) ?: prevDir
                            ?.createSubdirectory(currentDirName)
                        prevDir = currentDir
                    }
                }
                // Non-local return: this leaves getDirForCreateFiles itself, not only the run
                // block.
                return prevDir
            }
        return PsiManager.getInstance(project).findDirectory(dir)
    }

    private fun getDirAsVirtualFile(path: String): VirtualFile? {
        // Resolves relative to the compose file's directory and returns null when nothing exists
        // there.
        return composeFile.virtualFile.parent.findFileByRelativePath(path)
    }

    private fun getPathToPgPassFile(): String {
        // With login disabled the absolute mount path is used; otherwise "/../../pgpass" is
        // written, paired with the entrypoint branch that copies pgpass into /var/lib/pgadmin.
        return if (isLoginScreenDisabled.get()) "/pgadmin4/pgpass"
        else "/../../pgpass"
    }

    /**
     * A fresh mapper per call; INDENT_OUTPUT makes servers.json pretty-printed.
     */
    private fun getObjectMapper(): ObjectMapper {
        return ObjectMapper(JsonFactory()).apply {
            this.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            this.enable(SerializationFeature.INDENT_OUTPUT)
        }
    }


    /**
     * Serialises as {"Servers": {"1": {...}}}, the top-level key fixed by the annotations.
     */
    private class PgAdminServers(@param: JsonProperty("Servers") @get:JsonGetter("Servers") val servers: Map<String, PgAdminServer>)

    private class PgAdminServer(
        @param: JsonProperty("Group") @get:JsonGetter("Group") val group: String,
        @param: JsonProperty("Name") @get:JsonGetter("Name") val name: String,
        @param: JsonProperty("Host") @get:JsonGetter("Host") val host: String,
        @param: JsonProperty("Port") @get:JsonGetter("Port") val port: Int,
        @param: JsonProperty("MaintenanceDB") @get:JsonGetter("MaintenanceDB") val maintenanceDB: String,
        @param: JsonProperty("Username") @get:JsonGetter("Username") val username: String,
        @param: JsonProperty("PassFile") @get:JsonGetter("PassFile") val passFile: String,
        @param: JsonProperty("SSLMode") @get:JsonGetter("SSLMode") @get:JvmName("getSSLMode") val sslMode: String
    ) {
        /**
         * The service name fills both Name and Host; Group is "Servers", Port 5432 and SSLMode
         * "prefer", e.g. ("db", "app", "postgres", "/pgadmin4/pgpass") gives Name and Host "db".
         */
        constructor(host: String, maintenanceDB: String, username: String, passFile: String) : this("Servers", host, host, 5432, maintenanceDB, username, passFile, "prefer")
    }

}
