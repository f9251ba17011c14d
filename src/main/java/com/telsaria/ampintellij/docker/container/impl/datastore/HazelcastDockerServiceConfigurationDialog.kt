/*
 * Builds the Hazelcast part of a compose service dialog and turns its input into container
 * environment variables. Two text fields are bound to graph properties for the cluster name and
 * the public address. When the model is updated, those property values are read, blank ones are
 * skipped, and the result is written to the service's envs.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

class HazelcastDockerServiceConfigurationDialog(
    imageSupport: HazelcastDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<HazelcastDockerImageSupport>(imageSupport, composeFile){

    /**
     * Starts empty; the "dev" hint below is only placeholder text, so a blank field adds no
     * HZ_CLUSTERNAME entry.
     */
    private val clusterNameProp = graph.property<String>("")
    private val publicAddressProp = graph.property<String>("")

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.datasource.hazelcast.settings")) {
            row(DockerBundle.title("docker.container.datasource.hazelcast.cluster")) {
                textField().bindText(clusterNameProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .columns(20)
                    .applyToComponent {
                        emptyText.text = "dev"
                    }
            }
            row(DockerBundle.title("docker.container.datasource.hazelcast.public.address")) {
                textField().bindText(publicAddressProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .columns(20)
                    .applyToComponent {
                        emptyText.text = "<None>"
                    }
                contextHelp(DockerBundle.message("docker.container.datasource.hazelcast.public.address.tooltip"))
            }
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // Assigns a fresh map, so envs ends up holding only the variables added in this block.
        model.envs = buildMap {
            if (clusterNameProp.get().isNotBlank()) { put("HZ_CLUSTERNAME", clusterNameProp.get()) }
            val address = publicAddressProp.get()
            if (address.isNotBlank()) {
                // Without an explicit port, use 5701 for the service's own name, otherwise the published host port
                val findPort = model.ports.firstOrNull { it.target == 5701 }
                if (address.contains(":")) {
                    put("HZ_NETWORK_PUBLICADDRESS", address)
                } else if (address == name){
                    put("HZ_NETWORK_PUBLICADDRESS", address + ":5701")
                } else if (findPort != null && findPort.published?.value != null) {
                    put("HZ_NETWORK_PUBLICADDRESS", address + ":${findPort.published?.value}")
                }
            }
        }.toMutableMap()
    }
}
