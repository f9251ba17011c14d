/*
 * Builds a MongoDB compose service from a settings form whose fields are bound to graph properties
 * and checked when the dialog is applied. updateContainerModel then turns the current property
 * values into the container's environment variables. It also adds an optional read-only bind mount
 * for init scripts. dataSourceChange copies values from a DataSource straight into the text
 * components. It relies on databaseSettingsSection having run first, because that method assigns
 * the lateinit field cells.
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
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.util.text.nullize

class MongoDockerConfigurationDialog(container: MongoDockerImageSupport, composeFile: ComposeFile) :
    DbDockerConfigurationDialogBase<MongoDockerImageSupport>(container, composeFile) {
    override val image: String = "mongo"
    override val defaultServiceName: String = "mongodb"
    override val defaultUser: String = "root"
    override val dataPath: String = "/data/db"
    override val schema: String = "mongodb:"

    /**
     * The initial values here are the defaults the form shows. Each property is bound to one
     * field, so edits in the form change what updateContainerModel reads later.
     */
    private val databaseProp = graph.property("mydb")
    private val userProp = graph.property("root")
    private val passProp = graph.property("mongodb_secret")
    private val initScriptsDirProp = graph.property("")

    /**
     * These are assigned only inside databaseSettingsSection. dataSourceChange reads them, so
     * calling it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var databaseNameField: Cell<JBTextField>
    lateinit var userField: Cell<JBTextField>
    lateinit var passwordField: Cell<JBTextField>

    override fun databaseSettingsSection(layoutBuilder: Panel) {
        with(layoutBuilder) {
            group(message("docker.container.datasource.mongodb.settings")) {
                row(title("docker.container.datasource.name")) {
                    databaseNameField = textField()
                        .bindText(databaseProp)
                        .validationOnApply {
                            // Any space in the name, as in "my db", fails on apply. An empty name
                            // passes here, and updateContainerModel then leaves out the database
                            // variable.
                            when {
                                " " in it.text -> error(message("docker.container.datasource.name.error.space"))
                                else -> null
                            }
                        }
                        .align(AlignX.FILL)
                }
                row {
                    label(title("docker.container.datasource.user.root"))
                    userField = textField()
                        .bindText(userProp)
                        .applyToComponent { this.emptyText.text = defaultUser }
                        .align(AlignX.FILL)
                        .columns(20)
                        .validationOnApply {
                            when {
                                // The blank check comes first, so an input of only spaces such as
                                // "   " reports the empty error instead of the space error.
                                it.text.isBlank() -> error(message("docker.container.datasource.user.error.empty"))
                                " " in it.text -> error(message("docker.container.datasource.user.error.space"))
                                else -> null
                            }
                        }

                    label(title("docker.container.datasource.password.root"))
                    passwordField = textField()
                        .bindText(passProp)
                        .align(AlignX.FILL)
                        .columns(20)
                        .applyToComponent { this.emptyText.text = defaultUser }
                        .validationOnApply {
                            when {
                                it.text.isBlank() -> error(message("docker.container.datasource.password.error.empty"))
                                " " in it.text -> error(message("docker.container.datasource.password.error.space"))
                                else -> null
                            }
                        }
                }

                row(title("docker.container.datasource.init.scripts")) {
                    // The chosen directory is shown relative to the compose file's parent folder.
                    // An empty value means no init-scripts mount is added.
                    textFieldWithDirectoryBrowse(project)
                        .withRelativePathRenderer(composeFile.virtualFile.parent)
                        .withEmptyText("<None>")
                        .bindText(initScriptsDirProp)
                        .comment(message("docker.container.datasource.init.scripts.comment.mongo"))
                        .align(AlignX.FILL)
                }
                // persistDataProp and this helper come from the base dialog, which handles the
                // data-volume option.
                this.persistDataInput(persistDataProp)
            }
        }
    }

    override fun updateContainerModel(containerModel: ComposeServiceModel.Mutable): ComposeServiceModel {
        // This replaces the whole environment map rather than merging into it. The sequence is
        // turned into a map and then copied into a mutable one for the mutable model.
        containerModel.envs = sequence {
            // nullize with nullizeSpaces turns a blank value into null so the Elvis fallback
            // applies. For example, "  " becomes "root", the value of defaultUser.
            yield("MONGO_INITDB_ROOT_USERNAME" to (userProp.get().nullize(nullizeSpaces = true) ?: defaultUser))
            yield("MONGO_INITDB_ROOT_PASSWORD" to (passProp.get().nullize(nullizeSpaces = true) ?: defaultUser))
            // The database variable is emitted only for a non-blank name, so a blank name sets no
            // database.
            if (databaseProp.get().isNotBlank()) {
                yield("MONGO_INITDB_DATABASE" to databaseProp.get())
            }
        }.toMap().toMutableMap()

        // The mount is appended rather than replaced, so each call on the same model adds another
        // bind volume. initDbPath comes from the base class.
        if (initScriptsDirProp.get().isNotBlank()) {
            containerModel.volumes += ServiceVolumeModel.Mutable(
                type = ServiceVolumeType.BIND,
                source = initScriptsDirProp.get(),
                target = initDbPath,
                readOnly = true
            )
        }

        return containerModel
    }

    /**
     * Setting the component text goes through the bindings to the properties, so a selected data
     * source feeds the values that updateContainerModel writes into the environment.
     */
    override fun dataSourceChange(dataSource: DataSource) {
        databaseNameField.component.text = dataSource.properties.databaseName
        userField.component.text = dataSource.properties.user
        passwordField.component.text = dataSource.properties.password
    }
}
