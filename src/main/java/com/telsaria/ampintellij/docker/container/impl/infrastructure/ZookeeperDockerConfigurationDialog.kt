/*
 * Builds the Zookeeper section of a Compose service dialog and applies its choice to the service
 * model. A boolean property, false by default, is bound into the panel in createCenterFields.
 * updateModel later reads it to decide whether to add a data volume.
 */
package com.telsaria.ampintellij.docker.container.impl.infrastructure

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Panel

class ZookeeperDockerConfigurationDialog(
    imageSupport: ZookeeperDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<ZookeeperDockerImageSupport>(imageSupport, composeFile) {

    /**
     * Graph-backed property shared by the panel input and updateModel, so updateModel reads
     * whatever value the user left in the panel.
     */
    private val persistDataProp: GraphProperty<Boolean> = graph.property(false)

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.infrastructure.zookeeper.settings")) {
            persistDataInput(persistDataProp)
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        if (persistDataProp.get()) {
            // For a service named zk this mounts the named volume zk_data at /data, the same path
            // knownVolumes reports; when the box is unchecked the model is left untouched.
            model.volumes.add(
                ServiceVolumeModel.Mutable(
                    type = ServiceVolumeType.VOLUME,
                    source = "${name}_data",
                    target = "/data"
                )
            )
        }
    }
}
