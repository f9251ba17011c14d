/*
 * Builds the Prometheus service dialog: a settings group with a lifecycle checkbox and a
 * persist-data input. Its updateModel step turns those choices into volumes and command arguments
 * on the compose service model. The lifecycle checkbox is shown only while the chosen image
 * version counts as modern, and a listener on the image property recomputes that flag.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected

class PrometheusDockerConfigurationDialog(
    imageSupport: PrometheusDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<PrometheusDockerImageSupport>(imageSupport, composeFile) {

    private val persistDataProp: GraphProperty<Boolean> = graph.property(false)
    private val enableLifecycleProp: GraphProperty<Boolean> = graph.property(true)
    /**
     * Derived from the image, not set by the user; true means version 2 or later, or that no
     * version could be read.
     */
    private val isModernVersion: GraphProperty<Boolean> = graph.property(true)

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.observability.prometheus.settings")) {
            row {
                checkBox(DockerBundle.message("docker.container.observability.prometheus.lifecycle"))
                    .bindSelected(enableLifecycleProp)
            }.visibleIf(isModernVersion)
            this.persistDataInput(persistDataProp)
        }

    }

    /**
     * For a service named prometheus with persistence on, this adds a named volume prometheus_data
     * mounted at /prometheus.
     */
    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        if (persistDataProp.get()) {
            model.volumes.add(
                ServiceVolumeModel.Mutable(
                    type = ServiceVolumeType.VOLUME,
                    source = "${name}_data",
                    target = "/prometheus"
                )
            )
        }
        // When the checkbox is hidden for an older image its value stays as it was, true by
        // default, so the config file argument is still added, just without the lifecycle flag.
        if (enableLifecycleProp.get()) {
            if (isModernVersion.get()) {
                model.command.add("--web.enable-lifecycle")
            }
            model.command.add("--config.file=/etc/prometheus/prometheus.yml")
        }
    }

    /**
     * The properties above are initialized before this block runs; until the image first changes,
     * isModernVersion keeps its default of true.
     */
    init {
        myImageProp.afterChange { image: String -> imageOnChange(image) }
    }

    private fun imageOnChange(image: String) {
        val version = Utils.extractVersion(image)
        // For example, an extracted version of 1 hides the lifecycle checkbox, while 2 or a null
        // version shows it.
        isModernVersion.set(version == null || version >= 2)
    }
}
