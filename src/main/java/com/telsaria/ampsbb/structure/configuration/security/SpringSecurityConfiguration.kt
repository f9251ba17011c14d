/*
 * Plugs the Spring Security section into the SpringConfiguration extension point. A module gets
 * the section only when the project's SecurityService reports security enabled for that module.
 * Each request builds a new SpringSecurityConfigurationSection for the given view settings and
 * node scope.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class SpringSecurityConfiguration(project: Project) : SpringConfiguration(project) {

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): SpringSecurityConfigurationSection {
        return SpringSecurityConfigurationSection(project, settings, nodeScope)
    }

    override fun presents(module: Module): Boolean {
        return module.project.service<SecurityService>().securityEnabled(module)
    }

    companion object {
        /**
         * Searches the extensions registered under EP_NAME for this project and returns the first
         * one of this class. It returns null when none is registered.
         */
        fun getInstance(project: Project): SpringSecurityConfiguration? {
            return EP_NAME.getExtensions(project)
                    .asSequence()
                    .filterIsInstance<SpringSecurityConfiguration>()
                    .firstOrNull()
        }
    }
}
