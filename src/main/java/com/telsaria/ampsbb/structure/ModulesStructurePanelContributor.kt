/*
 * Fills the structure panel's global area with one ModuleNode per Spring Boot application module
 * and adds no per-context sections.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.StructurePanelContributor
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class ModulesStructurePanelContributor(private val project: Project) : StructurePanelContributor {

    override fun getSections(settings: ViewSettings): List<ProjectViewNode<*>> = emptyList()

    override fun getGlobalSections(settings: ViewSettings): List<ProjectViewNode<*>> {
        return slowOrNonBlocking {
            // Uses the uncached scan, sorted by class name. Under sortedBy, a module with no
            // resolved class has a null key and sorts first.
            ModuleProvider.getInstance(project).getApplicationModulesImmediately()
                .asSequence()
                .sortedBy { it.springBootClass?.name }
                .map { ModuleNode(it, settings) }
                .toList()
        }
    }
}
