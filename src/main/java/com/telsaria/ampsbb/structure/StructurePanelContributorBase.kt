/*
 * Routes the project-level and module-level section requests of StructurePanelContributor into one
 * abstract call, wrapping the project or module in a NodeScope. SingleSectioned narrows this
 * further to at most one node per scope plus an optional global node, turning a null node into an
 * empty list.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.StructurePanelContributor
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

abstract class StructurePanelContributorBase : StructurePanelContributor {

    abstract fun getSections(settings: ViewSettings, nodeScope: NodeScope): List<ProjectViewNode<*>>

    protected abstract val project: Project

    /**
     * Final, so subclasses implement only the NodeScope overload and both entry points share it.
     */
    final override fun getSections(settings: ViewSettings): List<ProjectViewNode<*>> {
        return getSections(settings, NodeScope.project(project))
    }

    final override fun getSections(module: Module, settings: ViewSettings): List<ProjectViewNode<*>> {
        return getSections(settings, NodeScope.module(module))
    }

    abstract class SingleSectioned : StructurePanelContributorBase() {

        final override fun getSections(settings: ViewSettings, nodeScope: NodeScope): List<ProjectViewNode<*>> {
            val section = getSection(settings, nodeScope)
            // A null section yields an empty list, not a list with a null entry.
            return section?.let { listOf(it) }.orEmpty()
        }

        final override fun getGlobalSections(settings: ViewSettings): List<ProjectViewNode<*>> {
            val section = getGlobalSection(settings)
            return listOfNotNull(section)
        }

        protected open fun getGlobalSection(settings: ViewSettings): ProjectViewNode<*>? {
            // With no override there is no global section, so getGlobalSections returns an empty
            // list.
            return null
        }

        abstract fun getSection(settings: ViewSettings, nodeScope: NodeScope): ProjectViewNode<*>?
    }
}
