/*
 * Writes depends_on as a plain list of service names in model order; entries with a null name are
 * skipped, and no entry's other fields are written.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLSequence

internal class ServiceDependsOnWrite(private val model: List<ServiceDependsOnModel>) : (YAMLSequence) -> Unit {
    override fun invoke(sequence: YAMLSequence) {
        model.mapNotNull { it.name }.forEach { sequence.addTextItem(it) }
    }
}
