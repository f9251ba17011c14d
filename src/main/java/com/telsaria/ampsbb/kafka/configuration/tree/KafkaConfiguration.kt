/*
 * Adds a Kafka section to the Spring configuration tree for modules where Kafka is available.
 * `presents` decides per module, `createNode` builds the section, and the companion check asks
 * whether any production module of the project qualifies.
 */
package com.telsaria.ampsbb.kafka.configuration.tree

import com.telsaria.ampsbb.kafka.util.isKafkaAvailable
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class KafkaConfiguration(project: Project) : SpringConfiguration(project) {

    override fun presents(module: Module) =
        module.isKafkaAvailable()

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope) =
        KafkaConfigurationSection(project, settings, nodeScope)

    companion object {

        // True when at least one production module reports Kafka as available, and false when the
        // project has no production modules.
        fun isKafkaProject(project: Project) =
            ModuleProvider.getInstance(project).productionModules
                .any { it.isKafkaAvailable() }
    }
}
