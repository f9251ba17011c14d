/*
 * Dialog that collects a RabbitMQ user, password, virtual host and data-persistence choice, and
 * writes them into a compose service model. Each input is bound to a graph property:
 * createCenterFields builds the fields, and updateModel reads the properties when the model is
 * filled. A listener registered at construction keeps the management port in the ports table in
 * step with the chosen image.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import kotlin.sequences.sequence

class RabbitMQDockerServiceConfigurationDialog(
    imageSupport: RabbitMQDockerSupport,
    composeFile: ComposeFile,
) : DockerServiceConfigurationDialog<RabbitMQDockerSupport>(imageSupport, composeFile) {

    /**
     * Assigned only inside createCenterFields.
     */
    private lateinit var vhostField: Cell<JBTextField>

    private lateinit var userField: Cell<JBTextField>

    private lateinit var passwordField: Cell<JBTextField>

    /**
     * An empty value means the image default; updateModel writes nothing for a blank vhost.
     */
    private val vhostProp = graph.property("")

    private val userProp = graph.property("")

    private val passProp = graph.property("")

    /**
     * When false, updateModel adds no volume.
     */
    private val persistDataProp = graph.property(false)

    init {
        // afterChange fires on later image edits, so each new image value adds or removes the
        // management port.
        myImageProp.afterChange { imageOnChange() }
    }

    // Management images expose the web UI port 15672
    private fun imageOnChange() {
        // The ports table may not exist yet, and then an image change has no effect on ports.
        if (myPortsTable != null) {
            val image = myImageProp.get()
            // Plain substring match: "rabbitmq:3-management" adds the port and "rabbitmq:3"
            // removes it.
            if (image.contains("management")) {
                myPortsTable?.addContainerPort(15672)
            } else {
                myPortsTable?.removeContainerPort(15672)
            }
        }
    }

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.mq.rabbitmq.settings")) {
            row {
                label(DockerBundle.title("docker.container.datasource.user.default"))
                userField = textField()
                    .bindText(userProp)
                    .align(AlignX.FILL)
                    .columns(20)
                    .applyToComponent { emptyText.text = "guest" }
                    .validationOnApply {
                        val text = it.text
                        // Only a literal space fails validation; the user name, password and vhost
                        // fields all use this check.
                        if (text.contains(" ")) {
                            error(DockerBundle.message("docker.container.datasource.user.error.space"))
                        } else null
                    }
                label(DockerBundle.title("docker.container.datasource.password.default"))
                passwordField = textField()
                    .bindText(passProp)
                    .align(AlignX.FILL)
                    .columns(20)
                    .applyToComponent { emptyText.text = "guest" }
                    .validationOnApply {
                        val text = it.text
                        if (text.contains(" ")) {
                            error(DockerBundle.message("docker.container.datasource.password.error.space"))
                        } else null
                    }
            }
            row(DockerBundle.title("docker.container.mq.rabbitmq.vhost.default")) {
                vhostField = textField()
                    .bindText(vhostProp)
                    .applyToComponent { emptyText.text = "/" }
                    .validationOnApply {
                        val text = it.text
                        if (text.contains(" ")) {
                            error(DockerBundle.message("docker.container.mq.rabbitmq.vhost.error.space"))
                        } else null
                    }
                    .align(AlignX.FILL)
            }
            // Bound to persistDataProp, which updateModel reads when deciding whether to add the
            // data volume.
            persistDataInput(persistDataProp)
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        if (persistDataProp.get()) {
            // The volume is named after the service, e.g. service "rabbit" gets volume
            // "rabbit_data" mounted at /var/lib/rabbitmq.
            model.volumes += ServiceVolumeModel.Mutable(
                ServiceVolumeType.VOLUME,
                "${name}_data",
                "/var/lib/rabbitmq"
            )
        }
        // Only non-default credentials and vhost are written to the environment
        model.envs = sequence {
            // The assignment replaces the whole envs map instead of merging, so entries already in
            // model.envs are not kept; e.g. user "admin", password "guest" and vhost "/" give only
            // USER and VHOST entries.
            val user = userProp.get()
            val pass = passProp.get()
            if (user.isNotBlank() && user != "guest") yield("RABBITMQ_DEFAULT_USER" to user)
            if (pass.isNotBlank() && pass != "guest") yield("RABBITMQ_DEFAULT_PASS" to pass)
            // Unlike user and password, a vhost equal to the "/" hint is still written, since only
            // blankness is checked.
            if (vhostProp.get().isNotBlank()) yield("RABBITMQ_DEFAULT_VHOST" to vhostProp.get())
        }.toMap().toMutableMap()
    }
}
