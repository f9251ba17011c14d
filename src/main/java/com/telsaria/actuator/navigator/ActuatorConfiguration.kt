/*
 * Plugs the actuator section into the Spring configuration structure. A module presents it only
 * when it has the actuator dependency. Each node scope gets its own ActuatorConfigurationSection,
 * built from the project and view settings.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class ActuatorConfiguration(project: Project) : SpringConfiguration(project) {

    companion object {
        const val ACTUATOR_PROPS_PREFIX = "management.endpoint"
    }

    override fun presents(module: Module): Boolean {
        return module.hasActuatorDependency()
    }

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): ActuatorConfigurationSection {
        return ActuatorConfigurationSection(project, settings, nodeScope)
    }

}
