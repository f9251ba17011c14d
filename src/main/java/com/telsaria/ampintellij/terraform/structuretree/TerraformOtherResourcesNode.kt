/*
 * A fixed section labelled "Other resources" that holds a list of child nodes built elsewhere. It
 * computes nothing itself, returning that list as given and showing its string value as the label.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class TerraformOtherResourcesNode(
    project: Project,
    private val childrenImpl: Collection<AbstractTreeNode<*>>,
    external: Boolean = false,
) : BaseTerraformSection<String>(project, "Other resources", external) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return childrenImpl
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        presentation.presentableText = value
    }
}
