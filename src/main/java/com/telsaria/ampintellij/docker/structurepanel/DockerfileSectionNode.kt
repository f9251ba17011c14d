/*
 * Grouping node that DockerSection uses at project level for Dockerfile and .dockerignore nodes.
 * It returns exactly the children it was constructed with, so its contents change only when
 * DockerSection builds a new one.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class DockerfileSectionNode(project: Project,
                            private val childrenImpl: Collection<AbstractTreeNode<*>>)
    : HStringSection(project, DockerBundle.message("structure.dockerfiles"), DockerIcons.General.docker) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return childrenImpl
    }
}
