/*
 * Supplies the deployment panel with Kubernetes sections. The project gets one unfiltered section,
 * and each module it is asked about gets a section limited to charts matching that module's name.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampdepl.structurepanel.DeploymentSectionsContributor
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class KubernetesSectionContributor : DeploymentSectionsContributor {
    override fun getProjectSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> {
        return listOf(KubernetesSection(project))
    }

    override fun getModuleSections(project: Project, module: Module, settings: ViewSettings): List<KubernetesSection> {
        return listOf(KubernetesSection(project, module))
    }
}
