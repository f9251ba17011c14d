/*
 * Builds the MySQL settings section of a database container dialog and turns what the user enters
 * into environment variables and an optional bind mount on a compose service model. Four fields
 * are bound to lazy properties from the base class's graph. The form reads and writes those
 * properties, and updateContainerModel reads them back when the service is built. dataSourceChange
 * writes into the field cells, which are lateinit, so databaseSettingsSection must run before it.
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
import com.telsaria.ampintellij.docker.msg.DockerBundle.message
import com.telsaria.ampintellij.docker.msg.DockerBundle.title
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.components.JBTextField

class MySqlDockerConfigurationDialog(container: MySqlDockerImageSupport, composeFile: ComposeFile) :
    DbDockerConfigurationDialogBase<MySqlDockerImageSupport>(container, composeFile) {

    override val schema = "mysql:"
    override val defaultUser = "root"
    override val dataPath: String = "/var/lib/mysql"
    override val image: String = "mysql"

    override val defaultServiceName: String = "mysql"
    override fun updateContainerModel(containerModel: ComposeServiceModel.Mutable): ComposeServiceModel {
        // A blank password throws IllegalArgumentException here. The password field's apply
        // validation also rejects blank input, so the form catches this case before the model is
        // built.
        val pass = passProp.get().takeUnless { it.isBlank() } ?: throw IllegalArgumentException("Password is not defined")
        // The user is null when blank or "root". For example, "root" yields only
        // MYSQL_ROOT_PASSWORD, while "app" also adds MYSQL_USER=app and MYSQL_PASSWORD, which
        // reuses the root password.
        val user = userProp.get().takeIf { it.isNotBlank() && it != "root" }
        // The new map replaces any existing envs instead of merging with them. The sequence yields
        // its pairs in order, and they are spread into mutableMapOf.
        containerModel.envs = mutableMapOf(
            *sequence {
                yield("MYSQL_ROOT_PASSWORD" to pass)
                //If not root
                if (user != null) {
                    //User
                    yield("MYSQL_USER" to user)
                    //User Password
                    yield("MYSQL_PASSWORD" to pass)
                }
                //Database
                databaseProp.get()?.takeIf { it.isNotBlank() }?.let {
                    // MYSQL_DATABASE is set only for a non-blank name. The safe call also lets a
                    // null value from the property skip this entry.
                    yield("MYSQL_DATABASE" to it)
                }
            }.toList().toTypedArray()
        )
        // The bind mount is added only when an init scripts directory is given. It is mounted
        // read-only at the base class's initDbPath and appended after any existing volumes.
        if (initScriptsDirProp.get().isNotBlank()) {
            containerModel.volumes.addAll(
                ServiceVolumeModel.Mutable(
                    type = ServiceVolumeType.BIND,
                    source = initScriptsDirProp.get(),
                    target = initDbPath,
                    readOnly = true
                ).let {
                    listOf(it)
                }
            )
        }
        return containerModel
    }

    /**
     * These cells are assigned in databaseSettingsSection. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var databaseNameField: Cell<JBTextField>
    /**
     * Each lazy initializer supplies the value the bound field shows when the dialog first opens.
     */
    private val databaseProp = graph.lazyProperty { "mydb" }
    lateinit var userField: Cell<JBTextField>
    private val userProp = graph.lazyProperty { "mysql_user" }
    lateinit var passwordField: Cell<JBTextField>
    private val passProp = graph.lazyProperty { "mysql_secret" }
    private val initScriptsDirProp = graph.lazyProperty { "" }

    override fun databaseSettingsSection(layoutBuilder: Panel) {
        layoutBuilder.group(message("docker.container.datasource.mysql.settings")) {
            row(title("docker.container.datasource.name")) {
                databaseNameField = textField()
                    .bindText(databaseProp)
                    .validationOnApply {
                        // Database names are rejected when blank or when they contain any space.
                        return@validationOnApply when {
                            it.text.isBlank() -> error(message("docker.container.datasource.name.error.empty"))
                            it.text.contains(" ") -> error(message("docker.container.datasource.name.error.space"))
                            else -> null
                        }
                    }.align(AlignX.FILL)
            }
            row {
                label(title("docker.container.datasource.user"))
                userField = textField()
                    .bindText(userProp)
                    .applyToComponent {
                        // The hint shows defaultUser, "root". A blank user really does mean root,
                        // because updateContainerModel treats blank and "root" the same.
                        this.emptyText.text = defaultUser
                    }
                    .align(AlignX.FILL)
                    .columns(20)
                    .validationOnApply {
                        when {
                            it.text.contains(" ") -> error(message("docker.container.datasource.user.error.space"))
                            else -> null
                        }
                    }
                label(title("docker.container.datasource.password"))
                passwordField = textField()
                    .bindText(passProp)
                    .align(AlignX.FILL)
                    .columns(20)
                    .applyToComponent {
                        this.emptyText.text = "<None>"
                    }.validationOnApply {
                        // The password must be non-blank and free of spaces. A blank value would
                        // make updateContainerModel throw.
                        return@validationOnApply when {
                            it.text.isBlank() -> error(message("docker.container.datasource.password.error.empty"))
                            it.text.contains(" ") -> error(message("docker.container.datasource.password.error.space"))
                            else -> null
                        }
                    }
            }
            row(title("docker.container.datasource.init.scripts")) {
                // The chosen path is shown relative to the compose file's directory. Leaving it
                // empty means no init scripts are mounted.
                textFieldWithDirectoryBrowse(project)
                    .withRelativePathRenderer(composeFile.virtualFile.parent)
                    .withEmptyText("<None>")
                    .bindText(initScriptsDirProp)
                    .comment(message("docker.container.datasource.init.scripts.comment.sql"))
                    .align(AlignX.FILL)
            }
            // persistDataProp comes from the base class, which handles data persistence for the
            // dataPath directory.
            persistDataInput(persistDataProp)
        }
    }

    /**
     * Only the database name, user and password fields are overwritten from the data source. The
     * init scripts directory and the persistence setting keep their current values.
     */
    override fun dataSourceChange(dataSource: DataSource) {
        databaseNameField.component.text = dataSource.properties.databaseName
        userField.component.text = dataSource.properties.user
        passwordField.component.text = dataSource.properties.password
    }
}
