/*
 * Tree node for a UAST class that uses the standard class node presentation with a DTO icon.
 */
package com.telsaria.ampsbb.dto

import com.telsaria.ampjpb.JpaIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class DtoNode(
    project: Project,
    private val uClass: UClass,
    settings: ViewSettings,
): ClassTreeNode(project, uClass.javaPsi, settings) {
    override fun updateImpl(data: PresentationData) {
        super.updateImpl(data)
        data.setIcon(JpaIcons.Jpa.Dto)
    }

    /**
     * Builds children from the class's Java PSI through createDtoChildren instead of the default
     * class children.
     */
    override fun getChildrenImpl(): List<AbstractTreeNode<*>> = createDtoChildren(uClass.javaPsi, settings)
}
