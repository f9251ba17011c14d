/*
 * Writes depends_on in mapping form: each entry, in list order, gets a child mapping keyed by its
 * name that ServiceDependsOnEntryWrite fills.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceDependsOnMappingWrite(private val filteredModel: List<ServiceDependsOnModel>) :
    (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        // Every name must be non-null here; a null name throws at the !! and stops the later
        // entries from being written.
        filteredModel.forEach { entry ->
            mapping.setChildMapping(
                entry.name!!
            ) { ServiceDependsOnEntryWrite(entry)(this) }
        }
    }
}
