/*
 * Builds a dialog that sets up a Grafana service in a compose file and writes the chosen settings
 * into a service model. The form rows in createCenterFields are bound to observable properties
 * created from graph, and updateModel reads those properties later to add an optional data volume
 * and to build the environment map. The plugin field opens a picker dialog and stores two things:
 * the chosen plugin list, and a comma-separated string of their slugs that becomes the install
 * variable. The rows that depend on authorization are shown only while its checkbox is ticked, and
 * each change in their visibility resizes the dialog.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle.message
import com.telsaria.ampintellij.docker.msg.DockerBundle.title
import com.telsaria.ampintellij.docker.util.ui.visibleIf
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.util.bind
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import javax.swing.Icon

class GrafanaDockerConfigurationDialog(
    imageSupport: GrafanaDockerImageSupport,
    composeFile: ComposeFile
): DockerServiceConfigurationDialog<GrafanaDockerImageSupport>(imageSupport, composeFile) {

    private var userField: Cell<JBTextField>? = null
    private var passwordField: Cell<JBTextField>? = null

    /**
     * These values are bound to the form controls below, and updateModel reads them when it writes
     * the service.
     */
    private val userProp = graph.property("")
    private val passProp = graph.property("")
    private val isAllowSingUpProp = graph.property(true)
    private val isAuthEnabled = graph.property(false)
    private val pluginsSelectedProp = graph.property("")
    /**
     * Keeps the plugin objects from the last confirmed pick so that reopening the picker starts
     * from that selection, while pluginsSelectedProp holds only the joined slug text.
     */
    private val pluginsSelectedListProp = graph.property(listOf<GrafanaPlugin>())
    private val persistDataProp = graph.property(false)

    /**
     * Fetched once for each dialog from the project-level manager and handed to the picker every
     * time it opens.
     */
    private val plugins: List<GrafanaPlugin> = GrafanaPluginsManager.getInstance(project).plugins

    public override fun init() {
        // Proposes a service name based on "grafana" that does not clash with the services already
        // in the compose file.
        myServiceNameProp.set(composeFile.createUniqueServiceName("grafana"))
    }

    override fun createCenterFields(panel: Panel) {
        panel.group(message("docker.container.observability.grafana.settings")) {
            row {
                checkBox(message("docker.container.authorization"))
                    .bindSelected(isAuthEnabled)
            }

            row {
                label(title("docker.container.datasource.user.admin"))
                userField = textField()
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .columns(20)
                    .bindText(userProp)
                    .applyToComponent { emptyText.text = "<None>" }
                    .validationOnApply {
                        // Rejects any value that contains a space when the dialog is applied; an
                        // empty value passes here and is skipped later in updateModel.
                        when {
                            it.text.contains(" ") -> error(message("docker.container.datasource.user.error.space"))
                            else -> null
                        }
                    }

                label(title("docker.container.datasource.password.admin"))
                passwordField = textField()
                    .bindText(passProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .columns(20)
                    .applyToComponent { emptyText.text = "<None>" }
                    .validationOnApply {
                        when {
                            it.text.contains(" ") -> error(message("docker.container.datasource.password.error.space"))
                            else -> null
                        }
                    }
            }.visibleIf(isAuthEnabled) { updateSizeDialog() }

            row {
                checkBox(message("docker.container.observability.grafana.allowSingUp"))
                    .bindSelected(isAllowSingUpProp)
            }.visibleIf(isAuthEnabled) { updateSizeDialog() }

            row(title("docker.container.observability.grafana.plugins")) {
                cell(GrafanaPluginSelect())
                    .align(AlignX.FILL)
                    .comment(message("docker.container.observability.grafana.plugins.comment"))
            }

            // Adds the persistence control from the outer group scope; its value decides whether
            // updateModel adds a volume.
            this@group.persistDataInput(persistDataProp)
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // создаем постоянное хранение данных для доклер образа при включенном режиме
        if (persistDataProp.get()) {
            // For a service named grafana, this gives a volume called grafana_data mounted at
            // /var/lib/grafana.
            val volumeName = "${name}_data"
            val dockerVolume = ServiceVolumeModel.Mutable(ServiceVolumeType.VOLUME, volumeName, "/var/lib/grafana")
            model.volumes.add(dockerVolume)
        }

        // The map built here replaces any earlier envs. With authorization on and a blank user,
        // only the password (if it is set) and the sign-up flag are written.
        model.envs = buildMap {
            if (isAuthEnabled.get()) {
                val user = userProp.get()
                val password = passProp.get()
                if (user.isNotBlank()) {
                    put("GF_SECURITY_ADMIN_USER", user)
                }
                if (password.isNotBlank()) {
                    put("GF_SECURITY_ADMIN_PASSWORD", password)
                }
                // Written unquoted as true or false, unlike the anonymous-access values below,
                // which are wrapped in double quotes.
                put("GF_USERS_ALLOW_SIGN_UP", "${isAllowSingUpProp.get()}".lowercase())
            } else {
                put("GF_AUTH_ANONYMOUS_ENABLED", StringUtil.wrapWithDoubleQuote("true"))
                put("GF_AUTH_DISABLE_LOGIN_FORM", StringUtil.wrapWithDoubleQuote("true"))
                put("GF_AUTH_ANONYMOUS_ORG_ROLE", StringUtil.wrapWithDoubleQuote("Admin"))
            }

            // This is the raw text of the plugin field, so any text typed by hand is passed
            // through just as it is.
            if (pluginsSelectedProp.get().isNotEmpty()) {
                put("GF_INSTALL_PLUGINS", pluginsSelectedProp.get())
            }
        }.toMutableMap()
    }

    private inner class GrafanaPluginSelect: TextFieldWithBrowseButton(
        ExpandableTextField().bind(pluginsSelectedProp)
    ) {

        init {
            addActionListener {
                // The picker starts from the previous selection, and nothing changes if it is
                // cancelled.
                val dialog = GrafanaPluginsDialog(project, plugins, pluginsSelectedListProp.get())
                if (dialog.showAndGet()) {
                    pluginsSelectedListProp.set(dialog.getData())
                    // For example, picking plugins with the slugs a and b gives "a, b".
                    val dataStr = StringUtil.join(dialog.getData().map { it.slug }, ", ")
                    pluginsSelectedProp.set(dataStr)
                    // The text field is also set directly, alongside the bound property.
                    textField.text = dataStr
                }
            }
        }

        /**
         * The browse button shows add icons, in plain and hovered forms, instead of its default
         * ones.
         */
        override fun getHoveredIcon(): Icon {
            return AllIcons.General.InlineAddHover
        }

        override fun getDefaultIcon(): Icon {
            return AllIcons.General.InlineAdd
        }
    }

}
