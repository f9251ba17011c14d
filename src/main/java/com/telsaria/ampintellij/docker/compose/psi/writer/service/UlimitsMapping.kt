/*
 * Writes the memlock entry of a UlimitsModel into the mapping it is given, as a memlock child
 * mapping holding soft and hard.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.UlimitsModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

internal class UlimitsMapping(private val ulimits: UlimitsModel) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        with(StudioYamlPsiUtil) {
            // When memlock is null, nothing is written or removed.
            ulimits.memlock?.let { memlock ->
                mapping.setChildMapping("memlock") {
                    setOrDelete("soft", memlock.soft.toString())
                    setOrDelete("hard", memlock.hard.toString())
                }
            }
        }
    }
}
