/*
 * Builds the PostgreSQL variant of the database Docker configuration dialog. Text properties for
 * database, user, password and an init-scripts directory are bound to the fields that
 * databaseSettingsSection creates. updateContainerModel turns their current values into POSTGRES_*
 * environment variables and an optional bind volume on the compose service model. dataSourceChange
 * writes a data source's database, user and password into those same fields. Because the field
 * references are lateinit, databaseSettingsSection must run before dataSourceChange.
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
import kotlin.sequences.sequence

class PostgresDockerConfigurationDialog(container: PostgresDockerImageSupport, composeFile: ComposeFile) :
    DbDockerConfigurationDialogBase<PostgresDockerImageSupport>(container, composeFile) {

    /**
     * Lazy graph properties hold the default values that the bound text fields start with.
     */
    private val databaseProp = graph.lazyProperty { "mydb" }
    private val userProp = graph.lazyProperty { "postgres" }
    private val passProp = graph.lazyProperty { "postgres_secret" }
    lateinit var databaseNameField: Cell<JBTextField>
    lateinit var userField: Cell<JBTextField>
    lateinit var passwordField: Cell<JBTextField>
    /**
     * An empty or blank value means no init-scripts volume is added to the service.
     */
    private val initScriptsDirProp = graph.lazyProperty { "" }

    override val schema: String = "postgresql:"
    override val defaultUser: String = "postgres"
    override val image: String = "postgres"
    override val defaultServiceName: String = "postgres"
    override val dataPath: String
        get() {
            // The data path follows the image chosen in myImageProp: images that pass
            // isPostgresAtLeast18 use the parent directory, and all others use its data
            // subdirectory.
            return if (PostgresImage.isPostgresAtLeast18(myImageProp.get())) {
                "/var/lib/postgresql"
            } else {
                "/var/lib/postgresql/data"
            }
        }

    override fun updateContainerModel(containerModel: ComposeServiceModel.Mutable): ComposeServiceModel {
        // The assignment replaces any existing envs with a new map, and each key is yielded at
        // most once, so none overwrites another. For a blank user and a blank password the result
        // is POSTGRES_USER=postgres and POSTGRES_HOST_AUTH_METHOD=trust, plus POSTGRES_DB if a
        // name is set.
        containerModel.envs = sequence {
            // nullize(true) turns a blank user into null, so the elvis operator falls back to
            // defaultUser.
            yield("POSTGRES_USER" to (userProp.get().nullize(true) ?: defaultUser))
            if (passProp.get().isNotBlank()) {
                yield("POSTGRES_PASSWORD" to passProp.get())
            }
            if (databaseProp.get().isNotBlank()) {
                yield("POSTGRES_DB" to databaseProp.get())
            }
            // Without a password the server has to accept connections without authentication
            if (passProp.get().isBlank()) {
                // This check and the POSTGRES_PASSWORD check above are exact opposites, so the map
                // gets either a password or trust, never both.
                yield("POSTGRES_HOST_AUTH_METHOD" to "trust")
            }
        }.toMap().toMutableMap()
        // The volume is appended to the model's existing volumes rather than replacing them, and
        // its container side is initDbPath.
        if (initScriptsDirProp.get().isNotBlank()) {
            containerModel.volumes.addAll(
                listOf(
                    ServiceVolumeModel.Mutable(
                        ServiceVolumeType.BIND,
                        initScriptsDirProp.get(),
                        initDbPath,
                        true
                    )
                )
            )
        }
        // Returns the same mutable model it was given, now modified in place.
        return containerModel
    }


    override fun databaseSettingsSection(layoutBuilder: Panel) {
        with(layoutBuilder) {
            group(message("docker.container.datasource.postgresql.settings")) {
                row(title("docker.container.datasource.name")) {
                    // The name must be non-blank and free of spaces, and both checks run only when
                    // the dialog applies.
                    databaseNameField = textField()
                        .bindText(databaseProp)
                        .validationOnApply {
                            if (it.text.isBlank()) {
                                error(message("docker.container.datasource.name.error.empty"))
                            } else if (it.text.contains(" ")) {
                                error(message("docker.container.datasource.name.error.space"))
                            } else {
                                null
                            }
                        }
                        .align(AlignX.FILL)
                }
                row {
                    label(title("docker.container.datasource.user"))
                    // A blank user passes validation because updateContainerModel substitutes
                    // defaultUser, and the empty text shows that fallback in the field.
                    userField =
                        textField().bindText(userProp).applyToComponent { emptyText.text = defaultUser }
                            .align(AlignX.FILL)
                            .columns(20).validationOnApply {
                                if (it.text.contains(" ")) {
                                    error(message("docker.container.datasource.user.error.space"))
                                } else {
                                    null
                                }
                            }
                    label(title("docker.container.datasource.password"))
                    // A blank password is accepted, shown as <None>, and leads to trust
                    // authentication in updateContainerModel.
                    passwordField = textField()
                        .bindText(passProp)
                        .align(AlignX.FILL)
                        .columns(20)
                        .applyToComponent { emptyText.text = "<None>" }
                        .validationOnApply {
                            if (it.text.contains(" ")) {
                                error(message("docker.container.datasource.password.error.space"))
                            } else {
                                null
                            }
                        }
                }
                row(title("docker.container.datasource.init.scripts")) {
                    // The chosen directory is rendered relative to the folder that holds the
                    // compose file.
                    textFieldWithDirectoryBrowse(project)
                        .withRelativePathRenderer(composeFile.virtualFile.parent)
                        .withEmptyText("<None>")
                        .bindText(initScriptsDirProp)
                        .comment(message("docker.container.datasource.init.scripts.comment.sql"))
                        .align(AlignX.FILL)
                }
                this.persistDataInput(persistDataProp)
            }
        }
    }

    /**
     * Throws if called before databaseSettingsSection has assigned the three lateinit fields.
     */
    override fun dataSourceChange(dataSource: DataSource) {
        databaseNameField.component.text = dataSource.properties.databaseName
        userField.component.text = dataSource.properties.user
        passwordField.component.text = dataSource.properties.password
    }
}
