/*
 * Hands the model's dependsOns to ComposeServiceWriter.writeDependsOn for the mapping passed in,
 * reading them on each call rather than at construction.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import org.jetbrains.yaml.psi.YAMLMapping

internal class UpdateDependsOnMapping(
    private val writer: ComposeServiceWriter,
    private val model: ComposeServiceModel.Mutable
) : (YAMLMapping) -> Unit {
    override fun invoke(createOrUpdateYamlMapping: YAMLMapping) = writer.writeDependsOn(model.dependsOns, createOrUpdateYamlMapping)
}
