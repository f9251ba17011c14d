/*
 * Fills a service's build mapping from a ServiceBuildModel: context and dockerfile go through
 * setOrDelete, and the build args are handed to the ComposeServiceWriter's environment writer
 * under the key "args".
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceBuildModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceBuildWrite(
    private val model: ServiceBuildModel,
    private val writer: ComposeServiceWriter
) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        mapping.setOrDelete("context", model.context)
        mapping.setOrDelete("dockerfile", model.dockerfile)
        writer.writeEnvironment(model.args, mapping, "args")
    }
}
