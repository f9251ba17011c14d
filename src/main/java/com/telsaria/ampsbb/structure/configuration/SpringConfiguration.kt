/*
 * Base type for pluggable configuration kinds registered through a project extension point.
 * Subclasses supply a per-module presence test and build their own tree node. The two presents
 * overloads apply that test either to the project's production modules or to a scope's modules.
 * Each overload is true if any module matches.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

abstract class SpringConfiguration(protected val project: Project) {

    companion object {
        val EP_NAME = ProjectExtensionPointName<SpringConfiguration>("com.telsaria.ampsbb.springConfiguration")
    }

    fun presents(): Boolean {
        return ModuleProvider.getInstance(project).getProductionModules().any { presents(it) }
    }

    abstract fun presents(module: Module): Boolean

    fun presents(nodeScope: NodeScope): Boolean {
        // An empty module set in the scope yields false, so the configuration is hidden.
        return nodeScope.modules.any { presents(it) }
    }

    abstract fun createNode(settings: ViewSettings, nodeScope: NodeScope): AbstractTreeNode<*>

}
