/*
 * Adds a Redis settings group with one persist-data option to the service configuration dialog.
 * When the option is on, updateModel gives the new service a named volume mounted at /data.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Panel

class RedisDockerConfigurationDialog(
    imageSupport: RedisDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<RedisDockerImageSupport>(imageSupport, composeFile) {

    /**
     * Starts unchecked, so no volume is added unless the user opts in.
     */
    private val persistDataProp: GraphProperty<Boolean> = graph.property(false)

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.datasource.redis.settings")) {
            persistDataInput(persistDataProp)
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // For a service named cache, this adds a volume-type mount from cache_data to /data, the
        // path that RedisDockerImageSupport lists as its data volume. With the option off, the
        // model is left unchanged.
        if (persistDataProp.get()) {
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
