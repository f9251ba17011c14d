/*
 * Builds the children of the "Actuators" navigator section. It covers the modules in the section's
 * node scope that depend on actuators. Each module's ActuatorSettingsInfo decides what it shows. A
 * module with property sources that set "management.endpoint" shows one properties node per
 * matching file. A module without such sources shows a single auto-configuration node.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampsbb.properties.util.findFirstPropertyWithPrefix
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class ActuatorConfigurationSection(project: Project,
                                   settings: ViewSettings,
                                   override val nodeScope: NodeScope) : NavigatorSectionBase(
        project,
        "Actuators",
        SpringIcons.Configurations.actuatorIcon,
        settings
) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return collectConfigurationPropsNodes(nodeScope)
    }

    private fun collectConfigurationPropsNodes(nodeScope: NodeScope): List<AbstractTreeNode<*>> {
        // The second sortedBy is stable, so it keeps the name order inside each group. False sorts
        // before true, so modules with configured sources come first. For example, modules b
        // (sources), a (none) and c (sources) come out as b, c, a.
        return nodeScope.modules
                .associateWith { it.getActuatorSettingsInfo(settings) }
                .filterValues { it.hasActuatorsDependency }
                .toList()
                .asSequence()
                .sortedBy { it.first.name }
                .sortedBy { it.second.configuredPropertySources.isEmpty() }
                .flatMap { createActuatorPropsNodeList(it.first, it.second) }
                .toList()
    }

    private fun createActuatorPropsNodeList(module: Module,
                                            actuatorSettingsInfo: ActuatorSettingsInfo
    ): List<AbstractTreeNode<*>> {
        val configuredPropertySources = actuatorSettingsInfo.configuredPropertySources
        // A source yields no node if it has no matching property or if that property has no PSI
        // element or containing file. So a module with sources can end up contributing no nodes at
        // all.
        return if (configuredPropertySources.isNotEmpty()) {
            configuredPropertySources
                    .mapNotNull {
                        it.findFirstPropertyWithPrefix("management.endpoint", WithoutFiltering.INSTANCE)
                    }
                    .mapNotNull {
                        val psiFile = it.psiElement?.containingFile
                        psiFile?.let { ConfigurationPropertiesNode(project, it, "management.endpoint", settings) }
                    }
        } else {
            listOf(ActuatorAutoConfigurationNode(module, settings))
        }
    }
}
