/*
 * Defines the extension point through which contributors supply section nodes for the structure
 * panel.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.extensions.AreaInstance
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface StructurePanelContributor {

    companion object {
        private val EP = ExtensionPointName.create<StructurePanelContributor>("com.telsaria.ampintellij.structurePanelContributor")

        /**
         * Extensions are read from the project's extension area, so the list is per project.
         */
        fun getExtensions(project: Project) = EP.getExtensionList(project as AreaInstance)
    }

    /**
     * Only this overload must be implemented; the module and global variants default to no
     * sections.
     */
    fun getSections(settings: ViewSettings): List<ProjectViewNode<*>>

    fun getSections(module: Module, settings: ViewSettings): List<ProjectViewNode<*>> = emptyList()

    fun getGlobalSections(settings: ViewSettings): List<ProjectViewNode<*>> = emptyList()
}
