/*
 * Writes one depends_on entry's fields into its mapping: restart, condition and required, each
 * through setOrDelete.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.DependsOnCondition
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceDependsOnEntryWrite(private val entry: ServiceDependsOnModel) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        mapping.setOrDelete("restart", entry.restart)
        // A missing condition falls back to DependsOnCondition.STARTED's value, so condition
        // always receives a non-null value, unlike restart and required, which are passed as they
        // are.
        mapping.setOrDelete("condition", (entry.condition ?: DependsOnCondition.STARTED).value)
        mapping.setOrDelete("required", entry.required)
    }
}
