/*
 * Writes the model's envs into the given mapping through ComposeServiceWriter.writeEnvironment;
 * the class only lets that call be passed around as a function.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import org.jetbrains.yaml.psi.YAMLMapping

internal class UpdateEnvironmentMapping(
    private val writer: ComposeServiceWriter,
    private val model: ComposeServiceModel.Mutable
) : (YAMLMapping) -> Unit {
    override fun invoke(createOrUpdateYamlMapping: YAMLMapping) = writer.writeEnvironment(model.envs, createOrUpdateYamlMapping)
}
