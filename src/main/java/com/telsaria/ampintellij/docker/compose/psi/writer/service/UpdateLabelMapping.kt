/*
 * Writes the model's labels into the given mapping through writeEnvironment, the same routine
 * UpdateEnvironmentMapping uses for envs, with "labels" as its third argument.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import org.jetbrains.yaml.psi.YAMLMapping

internal class UpdateLabelMapping(
    private val writer: ComposeServiceWriter,
    private val model: ComposeServiceModel.Mutable
) : (YAMLMapping) -> Unit {
    override fun invoke(createOrUpdateYamlMapping: YAMLMapping) {
        writer.writeEnvironment(model.labels, createOrUpdateYamlMapping, "labels")
    }
}
