/*
 * Adapts ComposeServiceWriter.writeHealthcheck to the (YAMLMapping) -> Unit form, so the edited
 * healthcheck can be passed wherever a mapping writer is taken.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceHealthCheckUpdate(
    private val writer: ComposeServiceWriter,
    private val updatedHealthCheck: ServiceHealthCheckModel.Mutable
) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        writer.writeHealthcheck(updatedHealthCheck, mapping)
    }
}
