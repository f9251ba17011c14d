/*
 * Lets a single tree node, holding a configure section, be supplied for a project and view
 * settings.
 */
package com.telsaria.ampsbb.structure.domain

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

interface ConfigureConnectionContributor {

    fun getConfigureSection(project: Project, settings: ViewSettings): AbstractTreeNode<*>
}
