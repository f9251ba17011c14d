/*
 * Gathers tree nodes for the deployment structure panel from every registered implementation of an
 * extension point. Implementations override only the sections they supply. The companion functions
 * ask each extension in extension-list order and concatenate the results.
 */
package com.telsaria.ampdepl.structurepanel

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface DeploymentSectionsContributor {

    /**
     * Empty defaults let an implementation contribute to any subset of project, module and
     * settings sections.
     */
    fun getProjectSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> = emptyList()

    fun getModuleSections(project: Project, module: Module, settings: ViewSettings): List<ProjectViewNode<*>> = emptyList()

    fun getSettingsSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> = emptyList()

    companion object {

        private val EP_NAME = ExtensionPointName.create<DeploymentSectionsContributor>(
                "com.telsaria.ampdepl.structureContributor")

        fun getProjectSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> {
            // Builds a new ArrayList on each call, which is empty when no extensions are
            // registered.
            return EP_NAME.extensionList.flatMapTo(ArrayList()) {
                it.getProjectSections(project, settings)
            }
        }

        fun getModuleSections(project: Project, module: Module, settings: ViewSettings): List<ProjectViewNode<*>> {
            return EP_NAME.extensionList.flatMapTo(ArrayList()) {
                it.getModuleSections(project, module, settings)
            }
        }

        fun getSettingsSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> {
            return EP_NAME.extensionList.flatMapTo(ArrayList()) {
                it.getSettingsSections(project, settings)
            }
        }
    }
}
