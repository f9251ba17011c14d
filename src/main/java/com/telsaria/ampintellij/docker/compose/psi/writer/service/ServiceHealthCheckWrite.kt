/*
 * Writes a healthcheck model into its mapping: disable and test are written with
 * HEALTHCHECK_PROPERTIES_ORDER, then interval, timeout, start_period, start_interval and retries
 * go through setOrDelete without that order argument.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceHealthCheckWrite(
    private val model: ServiceHealthCheckModel,
    private val writer: ComposeServiceWriter
) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        // Only an explicit "true" is written; anything else removes the key
        mapping.setOrDelete(
                "disable", if (model.disable == true) model.disable else null,
                ComposeServiceWriter.HEALTHCHECK_PROPERTIES_ORDER
        )

        // A string test wins over testList; a list is first turned into a command by
        // writer.arrayCommand, and with neither present the test key is deleted.
        if (model.test != null) {
            mapping.setOrDelete(
                    "test", model.test,
                    ComposeServiceWriter.HEALTHCHECK_PROPERTIES_ORDER
            )
        } else if (model.testList != null) {
            mapping.setOrDelete(
                    "test", model.testList?.let { writer.arrayCommand(it) },
                    ComposeServiceWriter.HEALTHCHECK_PROPERTIES_ORDER
            )
        } else {
            mapping.deleteKey("test")
        }
        mapping.setOrDelete("interval", model.interval)
        mapping.setOrDelete("timeout", model.timeout)
        mapping.setOrDelete("start_period", model.startPeriod)
        mapping.setOrDelete("start_interval", model.startInterval)
        // retries is converted to text, and a null count stays null through the safe call.
        mapping.setOrDelete("retries", model.retries?.toString())
    }
}
