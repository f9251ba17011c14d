/*
 * Adapts ComposeServiceWriter.writeBuild to a (YAMLMapping) -> Unit, so the updated build model is
 * written into whatever mapping the caller passes in.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceBuildModel
import org.jetbrains.yaml.psi.YAMLMapping

internal class UpdateBuildMapping(
    private val writer: ComposeServiceWriter,
    private val updatedBuild: ServiceBuildModel.Mutable
) : (YAMLMapping) -> Unit {
    override fun invoke(createOrUpdateYamlMapping: YAMLMapping) {
        writer.writeBuild(updatedBuild, createOrUpdateYamlMapping)
    }
}
