/*
 * Connects Docker to the deployment structure panel. It returns one DockerSection for the project,
 * one module-scoped DockerSection for the given module, and one DockerRegistrySection for the
 * settings part, building fresh instances on every call.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampdepl.structurepanel.DeploymentSectionsContributor
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class DockerSectionsContributor : DeploymentSectionsContributor {

    override fun getProjectSections(project: Project, settings: ViewSettings): List<DockerSection> {
        return listOf(DockerSection(project))
    }

    override fun getModuleSections(project: Project, module: Module, settings: ViewSettings): List<DockerSection> {
        return listOf(DockerSection(project, module))
    }

    override fun getSettingsSections(project: Project, settings: ViewSettings): List<DockerRegistrySection> {
        return listOf(DockerRegistrySection(project))
    }
}
