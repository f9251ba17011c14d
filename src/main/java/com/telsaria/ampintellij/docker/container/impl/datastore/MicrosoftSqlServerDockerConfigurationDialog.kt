/*
 * Builds the SQL Server section of a dialog that configures a database container in a compose
 * file, then turns the chosen values into the service's environment and an optional database-init
 * service. The UI rows bind to graph properties for the database name, password, edition and
 * create-database flag, and validation runs on apply. updateContainerModel and
 * getAddAdditionalService later read those same properties. dataSourceChange writes into
 * passwordField, so databaseSettingsSection must have run first.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSource
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

import java.util.regex.Pattern

import javax.swing.DefaultComboBoxModel

class MicrosoftSqlServerDockerConfigurationDialog(
    container: MicrosoftSqlServerDockerImageSupport, composeFile: ComposeFile
) : DbDockerConfigurationDialogBase<MicrosoftSqlServerDockerImageSupport>(container, composeFile) {

    override val schema: String = "mssql:"
    override val defaultUser: String = "sa"
    override val dataPath: String = "/var/opt/mssql"
    override val image: String = "mcr.microsoft.com/mssql/server"
    override val defaultServiceName: String = "mssql"

    /**
     * Assigned only in databaseSettingsSection; being lateinit, any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var passwordField: Cell<JBTextField>

    private var databaseProp: GraphProperty<String> = graph.lazyProperty { "mydb" }
    private var passProp: GraphProperty<String> = graph.lazyProperty { "msSQL_passw0rd" }
    private var editionProp: GraphProperty<String> = graph.lazyProperty { "Developer" }
    /**
     * Drives the checkbox, the enabled state of the database-name field and whether
     * getAddAdditionalService adds the init service.
     */
    private val createDbProp: GraphProperty<Boolean> = graph.property(true)


    override fun databaseSettingsSection(layoutBuilder: Panel) {
        layoutBuilder.group(DockerBundle.message("docker.container.datasource.microsoft.settings")) {
            row {
                checkBox(DockerBundle.message("docker.container.datasource.microsoft.name.checkbox")).bindSelected(createDbProp)
            }
            row(DockerBundle.title("docker.container.datasource.name")) {
                textField().bindText(databaseProp).validationOnApply {
                    if (!isValidDatabaseName(it.text)) error(DockerBundle.message("docker.container.datasource.name.error.valid"))
                    else null
                }.align(AlignX.FILL).enabledIf(createDbProp)
            }

            row {
                label(DockerBundle.title("docker.container.datasource.user.root"))
                // The user field is not bound to a property, so nothing typed here is read back;
                // the user always stays defaultUser.
                textField().applyToComponent { text = defaultUser }.columns(20).align(AlignX.FILL)
                    .enabled(false)
                label(DockerBundle.title("docker.container.datasource.password.root"))
                passwordField = textField().bindText(passProp).align(AlignX.FILL).columns(20)
                    .applyToComponent { emptyText.text = "<None>" }
                    .validationOnApply {
                        // The blank check runs first, so a password of only spaces reports the
                        // empty-password error rather than the space error.
                        if (it.text.isBlank()) error(DockerBundle.message("docker.container.datasource.password.error.empty"))
                        else if (it.text.contains(" ")) error(DockerBundle.message("docker.container.datasource.password.error.space"))
                        else null
                    }
            }

            row(DockerBundle.title("docker.container.edition")) {
                comboBox(DefaultComboBoxModel(MicrosoftSqlServerImage.EDITIONS)).bindItem(editionProp)
                    .align(AlignX.FILL)
            }
            this.persistDataInput(persistDataProp)
        }
    }

    private fun isValidDatabaseName(name: String): Boolean {
        // Requires a leading letter and allows at most 128 characters in all; "mydb" passes, while
        // "1db" and "my-db" fail.
        val pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{0,127}$")
        val matcher = pattern.matcher(name)
        return matcher.matches()
    }

    override fun updateContainerModel(containerModel: ComposeServiceModel.Mutable): ComposeServiceModel {
        // Assigning a fresh map replaces any environment entries the model already had.
        containerModel.envs = buildMap {
            put("ACCEPT_EULA", "Y")
            put("SA_PASSWORD", passProp.get())
            // The image defaults to the Developer edition, so only other editions need MSSQL_PID
            if (editionProp.get() != "Developer") {
                put("MSSQL_PID", editionProp.get())
            }
        }.toMutableMap()
        return containerModel
    }

    /**
     * Adds the init service only when the checkbox is set and the name is not blank; its key is
     * the service name plus "-db-init", so a service named mssql yields mssql-db-init.
     */
    override fun getAddAdditionalService(): Pair<String, ComposeServiceModel>? =
        if (createDbProp.get() && databaseProp.get().isNotBlank()) imageSupport?.createInitDbService(
            myImageProp.get(), getServiceName(), databaseProp.get(), passProp.get()
        )!!.let { "${getServiceName()}-db-init" to it }
        else super.getAddAdditionalService()

    override fun dataSourceChange(dataSource: DataSource) {
        // Only the password is taken from the data source; its other properties are ignored.
        passwordField.component.text = dataSource.properties.password
    }
}
