/*
 * Builds the dialog that configures an Oracle database service in a compose file, on top of the
 * shared database dialog base. Graph properties hold the field values and are bound to text fields
 * built in databaseSettingsSection. A listener on the image property locks the SID and database
 * name for the FREE and EXPRESS editions and fills in their fixed names. updateContainerModel then
 * turns the properties into environment entries and bind mounts. The lateinit cells must be
 * created before the image listener fires or dataSourceChange runs, or Kotlin throws
 * UninitializedPropertyAccessException.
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
import com.telsaria.ampintellij.docker.registry.DockerRegistryAuthProviderEP
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.util.text.SemVer
import kotlin.sequences.sequence
import javax.swing.JEditorPane

class OracleDockerConfigurationDialog(
        container: OracleDockerImageSupport,
        composeFile: ComposeFile
) : DbDockerConfigurationDialogBase<OracleDockerImageSupport>(container, composeFile) {

    /**
     * Initial values shown in the fields. The two script directories start blank, and a blank
     * directory adds no volume in updateContainerModel.
     */
    private val databaseProp = graph.property("mydb")
    private val sidProp = graph.property("ORCLCDB")
    private val passProp = graph.property("oracle_secret")
    private val setupScriptsDirProp = graph.property("")
    private val startupScriptsDirProp = graph.property("")

    /**
     * Assigned only while databaseSettingsSection builds its rows.
     */
    lateinit var databaseNameField: Cell<JBTextField>
    lateinit var sidField: Cell<JBTextField>

    lateinit var passwordField: Cell<JBTextField>

    lateinit var registryLoginCommentCell: Cell<JEditorPane>

    override val image = "container-registry.oracle.com/database/"
    override val defaultServiceName = "oracle"
    override val defaultUser = ""
    override val schema = "oracle:thin:@"
    override val dataPath = "/opt/oracle/oradata"

    override fun init() {
        myImageProp.afterChange {
            // Picks the first edition whose image prefix starts the selected image string. An
            // image that matches no edition gives null and falls through to the branch that
            // enables the fields.
            val oracleDbImage = OracleDbImage.Edition.values().firstOrNull { ed -> it.startsWith(ed.image) }
            // Takes the tag after the last colon, so an image ending in ":21.3.0" gives "21.3.0".
            // An image with no colon gives an empty string.
            val version = it.substringAfterLast(":", "")

            val semver = SemVer.parseFromText(version)

            // These editions come with fixed SID and database names, so the fields are locked
            if (oracleDbImage == OracleDbImage.Edition.FREE) {
                sidField.applyToComponent { isEnabled = false }
                databaseNameField.applyToComponent { isEnabled = false }

                sidProp.set("FREE")
                databaseProp.set("FREEPDB1")
            } else if (oracleDbImage == OracleDbImage.Edition.EXPRESS
                && (semver == null || semver.isGreaterOrEqualThan(21, 3, 0))
            ) {
                // For EXPRESS, a tag such as "18.4.0" fails the version check, so the fields stay
                // editable. A tag of "21.3.0" or later, or one that does not parse as a version
                // (semver is null), locks them to XE and XEPDB1.
                sidField.applyToComponent { isEnabled = false }
                databaseNameField.applyToComponent { isEnabled = false }

                sidProp.set("XE")
                databaseProp.set("XEPDB1")
            } else {
                // The fields are only re-enabled, not reset. After switching away from FREE they
                // still hold FREE and FREEPDB1 until the user edits them.
                sidField.applyToComponent { isEnabled = true }
                databaseNameField.applyToComponent { isEnabled = true }
            }
        }
    }

    override fun updateContainerModel(containerModel: ComposeServiceModel.Mutable): ComposeServiceModel {
        // Replaces any existing environment map rather than merging into it. Blank values are
        // still written as keys.
        containerModel.envs = sequence {
            yield("ORACLE_PDB" to databaseProp.get())
            yield("ORACLE_PWD" to passProp.get())
            yield("ORACLE_SID" to sidProp.get())
        }.toMap().toMutableMap()
        // Each non-blank directory is bind-mounted under a subfolder of initDbPath: startup
        // scripts go to "startup" and setup scripts to "setup".
        if (startupScriptsDirProp.get().isNotBlank()) {
            containerModel.volumes.addAll(listOf(ServiceVolumeModel.Mutable(ServiceVolumeType.BIND, startupScriptsDirProp.get(), "$initDbPath/startup", true)))
        }
        if (setupScriptsDirProp.get().isNotBlank()) {
            containerModel.volumes.addAll(listOf(ServiceVolumeModel.Mutable(ServiceVolumeType.BIND, setupScriptsDirProp.get(), "$initDbPath/setup", true)))
        }
        return containerModel
    }

    override fun createImageField(panel: Panel) {
        super.createImageField(panel)

        panel.row("") {
            // The hint is visible when no registry auth provider instance exists (the safe call
            // yields null) or when no registry for the Oracle host is found.
            registryLoginCommentCell = comment(DockerBundle.message("docker.container.datasource.oracle.registryLoginRequired"))
                .visible(
                    DockerRegistryAuthProviderEP.getInstance()
                        ?.findDockerRegistry("container-registry.oracle.com") == null
                )
        }
    }

    override fun databaseSettingsSection(layoutBuilder: Panel) {
        layoutBuilder.group(DockerBundle.message("docker.container.datasource.oracle.settings")) {
            row {
                label(DockerBundle.title("docker.container.datasource.sid"))
                // Validation on apply rejects any value containing a plain space. Other whitespace
                // such as tabs is not checked.
                sidField = textField()
                    .bindText(sidProp)
                    .align(AlignX.FILL)
                    .columns(20)
                    .applyToComponent { emptyText.text = "<None>" }
                    .validationOnApply {
                        if (it.text.contains(" ")) error(DockerBundle.message("docker.container.datasource.sid.error.space"))
                        else null
                    }

                label(DockerBundle.title("docker.container.datasource.name"))
                // This field has no column width set, so only its fill alignment sizes it within
                // the shared row.
                databaseNameField = textField()
                    .bindText(databaseProp)
                    .validationOnApply {
                        if (it.text.contains(" ")) error(DockerBundle.message("docker.container.datasource.name.error.space"))
                        else null
                    }
                    .align(AlignX.FILL)
            }

            row(DockerBundle.title("docker.container.datasource.password")) {
                passwordField = textField()
                    .bindText(passProp)
                    .align(AlignX.FILL)
                    .columns(20)
                    .applyToComponent {
                        emptyText.text = "<None>"
                    }
                    .validationOnApply {
                        // The same space-only check as the SID and database name fields.
                        if (it.text.contains(" ")) error(DockerBundle.message("docker.container.datasource.password.error.space"))
                        else null
                    }
            }

            row(DockerBundle.title("docker.container.datasource.setup.scripts")) {
                // The path is rendered relative to the folder containing the compose file.
                textFieldWithDirectoryBrowse(project).withRelativePathRenderer(composeFile.virtualFile.parent).withEmptyText("<None>")
                    .bindText(setupScriptsDirProp)
                    .comment(DockerBundle.message("docker.container.datasource.setup.scripts.comment"))
                    .align(AlignX.FILL)
            }
            row(DockerBundle.title("docker.container.datasource.startup.scripts")) {
                textFieldWithDirectoryBrowse(project).withRelativePathRenderer(composeFile.virtualFile.parent).withEmptyText("<None>")
                    .bindText(startupScriptsDirProp)
                    .comment(DockerBundle.message("docker.container.datasource.startup.scripts.comment"))
                    .align(AlignX.FILL)
            }

            // The persist-data option sits at the end of this settings group.
            this.persistDataInput(persistDataProp)
        }
    }

    /**
     * Copies only the database name and password from the data source into the fields. The SID and
     * script directories keep their current values.
     */
    override fun dataSourceChange(dataSource: DataSource) {
        databaseNameField.component.text = dataSource.properties.databaseName
        passwordField.component.text = dataSource.properties.password
    }
}
