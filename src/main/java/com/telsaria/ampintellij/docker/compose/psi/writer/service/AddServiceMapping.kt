/*
 * Adds one service, written by a ComposeServiceWriter from a ComposeServiceModel, under the root
 * mapping's services key. It places the service either through setChildMapping or just before an
 * existing service chosen by a text offset. The class is itself a (YAMLMapping) -> Unit, so the
 * caller hands it the root mapping.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFileConstants
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.refactoring.suggested.startOffset
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

internal class AddServiceMapping(
    private val yamlFile: YAMLFile,
    private val insertOffset: Int?,
    private val serviceName: String,
    private val writer: ComposeServiceWriter,
    private val serviceModel: ComposeServiceModel
) : (YAMLMapping) -> Unit {
    override fun invoke(createOrUpdateRootMapping: YAMLMapping) {
        with(StudioYamlPsiUtil) {
            createOrUpdateRootMapping.setChildMapping(
                name = "services",
                order = ComposeFileConstants.MAPPING_ORDER
            ) {
                val servicesKey = yamlFile.getOrCreateKeyValue("services")
                // When the offset lies inside the services block, insert before the first service that starts after it
                val before: YAMLKeyValue? = if (insertOffset != null && insertOffset in servicesKey.textRange) {
                    keyValues.filter { it.startOffset > insertOffset }.minByOrNull { it.startOffset }
                } else null
                if (before == null) {
                    setChildMapping(serviceName) {
                        writer.writeComposeService(serviceModel, this)
                    }
                } else {
                    // The mapping is built apart from the file so that addKeyValueBefore can place
                    // it at a chosen spot.
                    val serviceMapping = project.createYamlMapping {
                        writer.writeComposeService(serviceModel, this)
                    }
                    val keyValue = project.createYamlKeyValue(serviceName, serviceMapping)
                    addKeyValueBefore(keyValue, before)
                }
            }
        }
    }
}
