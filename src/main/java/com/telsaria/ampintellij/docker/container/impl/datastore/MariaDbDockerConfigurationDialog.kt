/*
 * Builds the MariaDB settings form for a compose service and turns its input into container
 * configuration. The text fields are bound to lazy graph properties, so typed values land in those
 * properties. updateContainerModel later reads the properties to fill the service's environment
 * map and to add an optional bind mount for init scripts. The form must be built before
 * dataSourceChange runs, because that method writes into field cells that databaseSettingsSection
 * assigns.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSource
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.withEmptyText
import com.telsaria.ampdepl.ui.components.withRelativePathRenderer
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

class MariaDbDockerConfigurationDialog(container: MariaDbDockerImageSupport, composeFile: ComposeFile) :
    DbDockerConfigurationDialogBase<MariaDbDockerImageSupport>(container, composeFile) {

    /**
     * Assigned only in databaseSettingsSection; reading these lateinit cells before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var databaseNameField: Cell<JBTextField>
    lateinit var userField: Cell<JBTextField>
    lateinit var passwordField: Cell<JBTextField>

    /**
     * The lambdas give each field its starting value, and bindText keeps these properties in step
     * with the fields.
     */
    private val databaseProp = graph.lazyProperty { "mydb"}
    private val userProp = graph.lazyProperty { "mariadb_user" }
    private val passProp = graph.lazyProperty { "mariadb_secret" }
    private val initScriptsDirProp = graph.lazyProperty { "" }

    /**
     * These overrides plug MariaDB specifics into the shared base dialog, such as the default
     * admin user and the data directory inside the container.
     */
    override val schema: String = "mariadb:"
    override val defaultUser: String = "root"
    override val dataPath: String = "/var/lib/mysql"
    override val image: String = "mariadb"
    override val defaultServiceName: String = "mariadb"

    /**
     * Mutates the given model in place and returns the same instance.
     */
    override fun updateContainerModel(containerModel: ComposeServiceModel.Mutable): ComposeServiceModel {
        containerModel.apply {

            // A blank password fails here with IllegalArgumentException, which repeats the
            // password field's own blank check.
            val pass = requireNotNull(passProp.get().takeIf { it.isNotBlank() }) { "Password is not defined" }
            // root is covered by MARIADB_ROOT_PASSWORD, so no separate user is created for it
            val user = userProp.get().takeIf { it.isNotBlank() && it != "root" }
            // Assigning a new map replaces all existing environment entries. For example, user
            // "app", password "p" and database "mydb" give ROOT_PASSWORD, USER and PASSWORD all
            // from "p", plus DATABASE "mydb". User "root" or a blank user gives only ROOT_PASSWORD
            // and DATABASE.
            envs = sequence {
                    yield("MARIADB_ROOT_PASSWORD" to pass)
                    if (user != null) {
                        yield("MARIADB_USER" to user)
                        yield("MARIADB_PASSWORD" to pass)
                    }
                    // A blank database name adds no MARIADB_DATABASE entry.
                    databaseProp.get().takeIf { it.isNotBlank() }?.let { yield("MARIADB_DATABASE" to it) }
                }.toMap().toMutableMap()

            // The volume is added to the existing list rather than replacing it, so volumes
            // already on the model stay. A blank directory adds no mount.
            if (initScriptsDirProp.get().isNotBlank()) {
                volumes.addAll(listOf(ServiceVolumeModel.Mutable(
                    type = ServiceVolumeType.BIND,
                    source = initScriptsDirProp.get(),
                    target = initDbPath,
                    readOnly = true
                )))
            }
        }
        return containerModel
    }

    override fun databaseSettingsSection(layoutBuilder: Panel) {
        layoutBuilder.group(DockerBundle.message("docker.container.datasource.mariadb.settings")) {

            row(DockerBundle.title("docker.container.datasource.name")){
                databaseNameField = textField()
                    .bindText(databaseProp)
                    .validationOnApply {
                        when {
                            it.text.isBlank() -> error(DockerBundle.message("docker.container.datasource.name.error.empty"))
                            it.text.contains(" ") -> error(DockerBundle.message("docker.container.datasource.name.error.space"))
                            else -> null
                        }
                    }
                    .align(AlignX.FILL)
            }

            row {
                label(DockerBundle.title("docker.container.datasource.user"))
                // A blank user is allowed: the empty text shows defaultUser, and
                // updateContainerModel then adds no MARIADB_USER.
                userField = textField()
                    .bindText(userProp)
                    .applyToComponent { emptyText.text = defaultUser }
                    .align(AlignX.FILL)
                    .apply {
                        columns(20)
                    }
                    .validationOnApply {
                        when {
                            it.text.contains(" ") -> error(DockerBundle.message("docker.container.datasource.user.error.space"))
                            else -> null
                        }
                    }
                label(DockerBundle.title("docker.container.datasource.password"))
                // The password is checked on apply for being blank and for spaces. The same text
                // is used for both the root and the user password.
                passwordField = textField()
                    .bindText(passProp)
                    .align(AlignX.FILL)
                    .apply {
                        columns(20)
                    }
                    .applyToComponent { emptyText.text = "<None>" }
                    .validationOnApply {
                        when {
                            it.text.isBlank() -> error(DockerBundle.message("docker.container.datasource.password.error.empty"))
                            it.text.contains(" ") -> error(DockerBundle.message("docker.container.datasource.password.error.space"))
                            else -> null
                        }
                    }
            }

            // Paths are shown relative to the compose file's directory, and the mount is
            // read-only.
            row(DockerBundle.title("docker.container.datasource.init.scripts")) {
                textFieldWithDirectoryBrowse(project)
                    .withRelativePathRenderer(composeFile.virtualFile.parent)
                    .withEmptyText("<None>")
                    .bindText(initScriptsDirProp)
                    .comment(DockerBundle.message("docker.container.datasource.init.scripts.comment.sql"))
                    .align(AlignX.FILL)
            }

            // Adds the base class's data-persistence control inside this group.
            this.persistDataInput(persistDataProp)
        }
    }

    /**
     * Writes directly into the components so the change reaches the bound properties. Null values
     * are not handled separately here.
     */
    override fun dataSourceChange(dataSource: DataSource) {
        this.databaseNameField.component.text = dataSource.properties.databaseName
        this.userField.component.text = dataSource.properties.user
        this.passwordField.component.text = dataSource.properties.password
    }

}
